package com.galtavio.app.colormaster.features.game

// Which end of a hint a cell marks.
private enum class HintRole { SOURCE, TARGET }
