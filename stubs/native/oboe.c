/*
 * Stand-in for liboboe.so, the audio library that ArcadeApplication loads before the engine.
 * The engine stand-in plays no sound, so this library is empty.
 */
