package gg.ralvolin.wallet.sdk
