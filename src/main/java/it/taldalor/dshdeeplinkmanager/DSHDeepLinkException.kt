package it.taldalor.dshdeeplinkmanager

/** The string is not a deep link any registered rule accepts. */
class DSHDeepLinkException(message: String) : Exception(message)
