package com.galtavio.app.colormaster.features.game

// Which end of a hint a cell marks.
enum class HintRole { SOURCE, TARGET }
