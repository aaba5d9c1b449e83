package com.torrizo.navcommeye.yachts.control.Fragments
