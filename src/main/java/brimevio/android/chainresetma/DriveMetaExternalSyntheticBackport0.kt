package brimevio.android.chainresetma
