package com.galriria.vpn.data

import java.io.IOException

/** IOException whose message is "no answer: " followed by the cause's message. */
internal class NoAnswerException(cause: IOException) : IOException("no answer: ${cause.message}", cause)
