/* Stand-in for libmegjb, the native library of the operator's billing SDK. CmgameApplication
   loads it at start; the stand-in only has to load. */
int JNI_OnLoad(void *vm, void *reserved)
{
    return 0x00010006; /* JNI_VERSION_1_6 */
}
