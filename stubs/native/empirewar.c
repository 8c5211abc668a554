/* Stand-in for the game engine, libempirewar (the native side of com.cyvilor.NativeFuntion).
 * The engine is not rebuilt: each native method reports its call and arguments through
 * NativeFuntion.AddLog, so a run shows what reached the engine. Payment results are accepted,
 * and the ID getters answer fixed IDs (GameID and PlatformID 4 characters each). */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, jclass cls, const char *text)
{
	jmethodID addLog = (*env)->GetStaticMethodID(env, cls, "AddLog", "(Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, cls, addLog, (*env)->NewStringUTF(env, text));
}

static void reportInts(JNIEnv *env, jclass cls, const char *name, int count, const int *args)
{
	char text[256];
	int len = snprintf(text, sizeof text, "%s", name);
	for (int i = 0; i < count; i++)
		len += snprintf(text + len, sizeof text - len, " %d", args[i]);
	report(env, cls, text);
}

static void reportString(JNIEnv *env, jclass cls, const char *name, jstring arg)
{
	char text[1024];
	const char *chars = arg == NULL ? NULL : (*env)->GetStringUTFChars(env, arg, NULL);
	snprintf(text, sizeof text, "%s %s", name, chars == NULL ? "null" : chars);
	if (chars != NULL)
		(*env)->ReleaseStringUTFChars(env, arg, chars);
	report(env, cls, text);
}

#define NO_ARGS(name) \
	JNIEXPORT void JNICALL Java_com_cyvilor_NativeFuntion_##name(JNIEnv *env, jclass cls) \
	{ report(env, cls, #name); }
#define ONE_INT(ret, name, result) \
	JNIEXPORT ret JNICALL Java_com_cyvilor_NativeFuntion_##name(JNIEnv *env, jclass cls, jint a) \
	{ int args[] = { a }; reportInts(env, cls, #name, 1, args); return result; }
#define ONE_STRING(name) \
	JNIEXPORT void JNICALL Java_com_cyvilor_NativeFuntion_##name(JNIEnv *env, jclass cls, jstring s) \
	{ reportString(env, cls, #name, s); }
#define ID_GETTER(name, id) \
	JNIEXPORT jstring JNICALL Java_com_cyvilor_NativeFuntion_##name(JNIEnv *env, jclass cls) \
	{ report(env, cls, #name); return (*env)->NewStringUTF(env, id); }

NO_ARGS(nativeDone)
NO_ARGS(nativeRender)
NO_ARGS(nativePauseAudio)
NO_ARGS(nativeResumeAudio)
NO_ARGS(nativePuchaseComplete)
NO_ARGS(nativePuchaseCancel)
ONE_INT(void, nativePuchaseFail, )
ONE_INT(void, nativeCyvilorCerficationResult, )
ONE_INT(jboolean, nativeKSPayResult, JNI_TRUE)
ONE_INT(jboolean, nativeBoKuResult, JNI_TRUE)
ONE_STRING(nativeSetResourceDirectory)
ONE_STRING(nativeSetDocumentDirectory)
ID_GETTER(nativeGetLGUAppID, "EMPIREWAR01")
ID_GETTER(nativeGetGameID, "EW01")
ID_GETTER(nativeGetPlatformID, "AD01")

JNIEXPORT void JNICALL Java_com_cyvilor_NativeFuntion_nativeSetDeviceResolution(JNIEnv *env, jclass cls, jint w, jint h)
{
	int args[] = { w, h };
	reportInts(env, cls, "nativeSetDeviceResolution", 2, args);
}

JNIEXPORT void JNICALL Java_com_cyvilor_NativeFuntion_nativeHandleEvent(JNIEnv *env, jclass cls,
		jint type, jint a1, jint a2, jint a3, jint a4)
{
	int args[] = { type, a1, a2, a3, a4 };
	reportInts(env, cls, "nativeHandleEvent", 5, args);
}
