/*
 * Stand-in for libvoiceRecog, the sound-pairing library's native part, which the config
 * screens load with System.loadLibrary("voiceRecog"). The app calls none of its functions:
 * the tones are made in Java (voice.encoder), so this only lets the library load.
 */
int JNI_OnLoad(void *vm, void *reserved)
{
	return 0x00010006; /* JNI_VERSION_1_6 */
}
