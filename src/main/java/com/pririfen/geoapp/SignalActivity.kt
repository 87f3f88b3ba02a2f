package com.pririfen.geoapp

import android.app.Activity

// SKELETON: to be written
class SignalActivity : Activity()
