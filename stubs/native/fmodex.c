/* Stand-in for FMOD Ex's native library (libfmodex): an empty library, so that
 * System.loadLibrary("fmodex") succeeds. The FMOD sound engine is not rebuilt. */
typedef int fmodex_stand_in;
