package com.norbero.videshorts.service

/** The hardware (MediaCodec) encoder failed or came out short; [message] tells how. */
class HwEncoderFailed(message: String) : Exception(message)
