// Stand-in for the GDT (Tencent) ad SDK: a plain local replacement, not the real ad network, written
// from the app's calls (only the members the app uses).
package com.qq.e.comm.util

class AdError(val errorCode: Int, val errorMsg: String)
