package com.fc.hvr.util;

// The list screen only constructs it; nothing is called on it.
public class AudioHelper {
}
