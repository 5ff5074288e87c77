/*
 * Stand-in for libDroidArcadeSharedLibrary.so, the arcade's native engine and its client of the
 * game's server, which are not in the project. It implements every native method of
 * com.telreno.droidarcade.NativeInterface under its JNI name; the comment beside each names the
 * readable wrapper it serves. It renders nothing and plays no game, holds no hidden settings
 * (ConfigurationSetting and StealthyConfigurationSetting return the key they are given,
 * ConfigurationSettingAsBoolean returns false) and refuses every purchase.
 *
 * State: plain files under the path given by SetStoragePath (before that, reads give the empty
 * state and writes are dropped):
 *   credit.txt           the balance, a decimal number (GetCreditStoreFilename names this file;
 *                        InitialiseSharedCredit reads the same format from the fd it is given)
 *   gameCredit.txt       per-game balances, lines "<game>=<balance>"
 *   player.txt           lines "accessLevel=<int>", "discountMode=0|1", "activePowerUp=<sku>",
 *                        "activePowerUpSpins=<int>" (activating a power-up gives it 10 spins)
 *   powerUps.txt         power-ups held, lines "<sku>=<count>"
 *   creditBoost.txt      the credit boost, lines "available=0|1", "amount=<credits>",
 *                        "duration=<seconds>", "expiry=<unix seconds>"; no file: no boost
 *   freeCreditClaims.txt the device's last free-credit claim, a line "claimed=<unix seconds>"
 *   eventLog.txt         the event log, one LogEvent a line (GetLogs returns its bytes)
 *   emailLog.bin         copy of the event log written by SendSupportEmail
 *   supportTasks.txt     support commands waiting for QuerySupportTasks, one a line (emptied when
 *                        read), e.g. "addcredit:500" or "displaymessage:Title:Text"
 *   engineInput.log      one line for each call that needs no answer and reached the engine:
 *                        "launch <game>", "surface", "surfaceChanged", "surfaceDestroyed",
 *                        "touchDown <x> <y>", "touchUp <x> <y>", "move <dx> <dy>",
 *                        "pinch <a> <b> <c>", "orientation <n>", "back", "slingshot <n>",
 *                        "pause", "resume", "kill", "glContextLost", "glContextRestored",
 *                        "glDeinit", "storeOpened <game>", "installGame <game>",
 *                        "uninstallGame <game>", "deviceLogs <user> <bytes>", "remoteResult <r>"
 *   <name>               NVW/NVR files (a bare name, no '/')
 *
 * Answers go to com.telreno.droidarcade.ObservingService.postNotificationFromNative(name, data),
 * name being the text of the notification string. As a real engine's network and game threads do,
 * they are posted from an engine thread, so they reach the screens through runOnUiThread after the
 * current UI work (a reply posted inline would come before the lobby observes it, and before the
 * caller's own follow-up, e.g. disabling the free-credit button). The native call waits until its
 * answers are handed over, so when it returns they are queued on the main looper, in order.
 *   retrySessionId          -> AndroidDidReceiveSessionResponse "<session id>"
 *   GetFreeCreditSystemData -> AndroidDidReceiveFreeCreditSystemData
 *                              {"creditSources":[{"name":"primaryFreeCreditID","timeLeft":s,"amount":500},..]}
 *   GetFreeCreditTimers     -> AndroidFreeCreditTimerResponse
 *                              {"primaryFreeCreditID":s,"facebookFreeCreditID":s,"twitterFreeCreditID":s}
 *   LogFreeCreditTimer(slot)-> AndroidLogFreeCreditTimerResponse "<slot>:<seconds>", or
 *                              AndroidLogFreeCreditTimerResponseError "<slot>" within the cooldown
 *   QuerySupportTasks       -> AndroidSupportRequestReceived "<line>", one per task line
 *   LogPurchase(sku, ...)   -> AndroidPurchase "false:<sku>"
 *   GetGeoIP                -> AndroidGeoIPResponse "<country code given by SetCountryCode>"
 *   GetCurrentServerTime    -> AndroidGetServerDateResponse "<unix seconds>"
 *   SendSupportEmail        -> AndroidEmailReady
 *   LaunchGame(game, ...)   -> GamePreparingToLaunch, TextureLoaded, GameLaunched (data: game)
 *   first ResumeGame or InitialiseOpenGLES after a launch -> AndroidGameStart "<game>"
 *   QueueBackButtonPressed  -> AndroidGameEnd "<game>", GameShutdownRequested, GameShutdownComplete
 * Free credit: the stand-in can't tell which source a slot key stands for, so it keeps one cooldown
 * for the device: a claim under any slot starts it, and every claim is refused for 4 hours (FC_WAIT)
 * after it. Every source in GetFreeCreditSystemData and every key in GetFreeCreditTimers reports
 * that wait. The lobby's FreeCreditTimer takes 9000 s (2.5 h) off every expiry it is given, so the
 * seconds answered are the wait left plus 9000: the countdown shown then ends when the engine
 * accepts a claim again. With no wait, 0 is answered.
 * GetFileHash: FNV-1a 64 of the file's bytes, 16 lowercase hex digits ("" if unreadable).
 * DecompressMasu copies src to dst (0, or 1 on failure). IsDeviceRooted(path) is true when a file
 * exists at path (a relative path is taken under the storage path).
 */
#define _XOPEN_SOURCE 700
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <pthread.h>
#include <unistd.h>

#define NI(name) JNICALL Java_com_telreno_droidarcade_NativeInterface_##name
#define FC_WAIT 14400L
#define FC_SHIFT 9000L
#define FC_AMOUNT 500
#define POWER_UP_SPINS 10

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char storage[1024], country[16], deviceId[128], game[256];
static int gameState; /* 0 none, 1 launched, 2 started, 3 shutting down */
static unsigned long sessionCount;

/* ---- strings and files ---- */

/* copy of a Java string in modified UTF-8 (UTF-8 for text without U+0000 or characters past U+FFFF) */
static char *cstr(JNIEnv *env, jstring s)
{
	if (s == NULL) return NULL;
	jsize n = (*env)->GetStringUTFLength(env, s);
	char *r = malloc(n + 1);
	if (r == NULL) return NULL;
	(*env)->GetStringUTFRegion(env, s, 0, (*env)->GetStringLength(env, s), r);
	r[n] = 0;
	return r;
}

static jstring jstr(JNIEnv *env, const char *s) /* Java string from UTF-8 bytes */
{
	size_t n = strlen(s);
	jbyteArray b = (*env)->NewByteArray(env, (jsize)n);
	if (b == NULL) return NULL;
	(*env)->SetByteArrayRegion(env, b, 0, (jsize)n, (const jbyte *)s);
	jclass c = (*env)->FindClass(env, "java/lang/String");
	jmethodID m = (*env)->GetMethodID(env, c, "<init>", "([BLjava/lang/String;)V");
	jstring cs = (*env)->NewStringUTF(env, "UTF-8");
	jstring r = (*env)->NewObject(env, c, m, b, cs);
	(*env)->DeleteLocalRef(env, cs);
	(*env)->DeleteLocalRef(env, c);
	(*env)->DeleteLocalRef(env, b);
	return r;
}

static int path(char *out, size_t n, const char *file) /* called with the lock held */
{
	if (!storage[0] || file == NULL) return 0;
	return snprintf(out, n, "%s/%s", storage, file) < (int)n;
}

static char *readAll(const char *p, long *len) /* whole file, NUL-terminated; NULL if unreadable */
{
	FILE *f = p ? fopen(p, "rb") : NULL;
	if (f == NULL) return NULL;
	size_t cap = 4096, n = 0, k;
	char *b = malloc(cap + 1);
	while (b && (k = fread(b + n, 1, cap - n, f)) > 0) {
		n += k;
		if (n == cap) { char *nb = realloc(b, (cap *= 2) + 1); if (!nb) { free(b); b = NULL; } else b = nb; }
	}
	fclose(f);
	if (b) { b[n] = 0; if (len) *len = (long)n; }
	return b;
}

static int writeAll(const char *p, const char *data, size_t n, const char *mode)
{
	FILE *f = p ? fopen(p, mode) : NULL;
	if (f == NULL) return 1;
	int bad = fwrite(data, 1, n, f) != n;
	return fclose(f) != 0 || bad;
}

static long readNumber(const char *file, long def)
{
	char p[1200];
	long v = def;
	pthread_mutex_lock(&lock);
	char *s = path(p, sizeof p, file) ? readAll(p, NULL) : NULL;
	if (s) { char *end; long x = strtol(s, &end, 10); if (end != s) v = x; free(s); }
	pthread_mutex_unlock(&lock);
	return v;
}

static void writeNumber(const char *file, long v)
{
	char p[1200], s[32];
	int n = snprintf(s, sizeof s, "%ld\n", v);
	pthread_mutex_lock(&lock);
	if (path(p, sizeof p, file)) writeAll(p, s, n, "wb");
	pthread_mutex_unlock(&lock);
}

/* key=value files: kvGet copies the value (1 if found); kvSet replaces or adds the key's line */
static int kvGet(const char *file, const char *key, char *val, size_t n)
{
	char p[1200];
	int found = 0;
	size_t kl = key ? strlen(key) : 0;
	pthread_mutex_lock(&lock);
	char *s = key && path(p, sizeof p, file) ? readAll(p, NULL) : NULL;
	for (char *line = s, *next; line && *line && !found; line = next) {
		next = strchr(line, '\n');
		if (next) *next++ = 0; else next = line + strlen(line);
		if (strncmp(line, key, kl) == 0 && line[kl] == '=') {
			snprintf(val, n, "%s", line + kl + 1);
			val[strcspn(val, "\r")] = 0;
			found = 1;
		}
	}
	free(s);
	pthread_mutex_unlock(&lock);
	return found;
}

static void kvSet(const char *file, const char *key, const char *val)
{
	char p[1200];
	if (key == NULL || !*key || strchr(key, '\n') || strchr(key, '=') || strchr(val, '\n')) return;
	pthread_mutex_lock(&lock);
	if (path(p, sizeof p, file)) {
		long len = 0;
		char *s = readAll(p, &len);
		size_t kl = strlen(key), cap = len + kl + strlen(val) + 4, n = 0;
		char *out = malloc(cap);
		for (char *line = s, *next; out && line && *line; line = next) {
			next = strchr(line, '\n');
			if (next) *next++ = 0; else next = line + strlen(line);
			if (!(strncmp(line, key, kl) == 0 && line[kl] == '='))
				n += sprintf(out + n, "%s\n", line);
		}
		if (out) {
			n += sprintf(out + n, "%s=%s\n", key, val);
			writeAll(p, out, n, "wb");
		}
		free(out);
		free(s);
	}
	pthread_mutex_unlock(&lock);
}

static long kvNumber(const char *file, const char *key, long def)
{
	char v[64];
	return kvGet(file, key, v, sizeof v) ? strtol(v, NULL, 10) : def;
}

static void kvSetNumber(const char *file, const char *key, long v)
{
	char s[32];
	snprintf(s, sizeof s, "%ld", v);
	kvSet(file, key, s);
}

static void record(const char *fmt, ...)
{
	char p[1200], line[1400];
	va_list ap;
	va_start(ap, fmt);
	int n = vsnprintf(line, sizeof line - 1, fmt, ap);
	va_end(ap);
	if (n < 0) return;
	if (n > (int)sizeof line - 2) n = sizeof line - 2;
	line[n++] = '\n';
	pthread_mutex_lock(&lock);
	if (path(p, sizeof p, "engineInput.log")) writeAll(p, line, n, "ab");
	pthread_mutex_unlock(&lock);
}

/* ---- answers ---- */

typedef struct { const char *name; const char *data; } Post;
typedef struct { JavaVM *vm; jclass cls; jmethodID mid; const Post *posts; int n, sent; } Batch;

static void sendAll(JNIEnv *env, const Batch *b)
{
	for (int i = 0; i < b->n; i++) {
		jstring name = jstr(env, b->posts[i].name);
		jstring data = b->posts[i].data ? jstr(env, b->posts[i].data) : NULL;
		if (name) (*env)->CallStaticVoidMethod(env, b->cls, b->mid, name, data);
		if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
		if (data) (*env)->DeleteLocalRef(env, data);
		if (name) (*env)->DeleteLocalRef(env, name);
	}
}

static void *postThread(void *arg)
{
	Batch *b = arg;
	JNIEnv *env;
	if ((*b->vm)->AttachCurrentThread(b->vm, (void **)&env, NULL) != JNI_OK) return NULL;
	sendAll(env, b);
	b->sent = 1;
	(*b->vm)->DetachCurrentThread(b->vm);
	return NULL;
}

/* Posts the answers in order from an engine thread and returns once they are handed over. */
static void post(JNIEnv *env, const Post *posts, int n)
{
	if (n <= 0) return;
	Batch b = { NULL, NULL, NULL, posts, n, 0 };
	jclass cls = (*env)->FindClass(env, "com/telreno/droidarcade/ObservingService");
	if (cls == NULL) return; /* the NoClassDefFoundError stays pending for the caller */
	b.mid = (*env)->GetStaticMethodID(env, cls, "postNotificationFromNative", "(Ljava/lang/String;Ljava/lang/String;)V");
	if (b.mid != NULL && (*env)->GetJavaVM(env, &b.vm) == 0) {
		pthread_t t;
		b.cls = (*env)->NewGlobalRef(env, cls);
		if (pthread_create(&t, NULL, postThread, &b) == 0) pthread_join(t, NULL);
		if (!b.sent) sendAll(env, &b); /* no engine thread: answer from the calling thread */
		(*env)->DeleteGlobalRef(env, b.cls);
	}
	(*env)->DeleteLocalRef(env, cls);
}

static void post1(JNIEnv *env, const char *name, const char *data)
{
	Post p = { name, data };
	post(env, &p, 1);
}

/* ---- platform ---- */

static void setText(JNIEnv *env, jstring value, char *dst, size_t n) /* a Java string into a global, under the lock */
{
	char *s = cstr(env, value);
	if (s) { pthread_mutex_lock(&lock); snprintf(dst, n, "%s", s); pthread_mutex_unlock(&lock); }
	free(s);
}

JNIEXPORT void NI(E645C8C3022D41ADB8FE87E41931371C)(JNIEnv *env, jclass c) { /* CreatePlatform */ }

JNIEXPORT void NI(C0D6CD9049A449CE88B86DE4DF55AE40)(JNIEnv *env, jclass c, jstring id) /* SetDeviceID */
{
	setText(env, id, deviceId, sizeof deviceId);
}

JNIEXPORT void NI(DE82A838B7C448E8AA1E3240C8CFC43D)(JNIEnv *env, jclass c, jstring format, jstring id, jstring name,
	jstring model, jstring os, jstring version, jstring url) /* InitialisePlatform */
{
	Java_com_telreno_droidarcade_NativeInterface_C0D6CD9049A449CE88B86DE4DF55AE40(env, c, id);
}

JNIEXPORT void NI(FDFE4826BD4E4A9BB8B05EA159D485C0)(JNIEnv *env, jclass c, jstring p) /* SetStoragePath */
{
	setText(env, p, storage, sizeof storage);
}

JNIEXPORT void NI(CABDF915D99A416C99C288E6359AB2C1)(JNIEnv *env, jclass c, jstring p) { /* SetResourcesPath */ }
JNIEXPORT void NI(C8E35AAD0570413E8D0793B5D653E27D)(JNIEnv *env, jclass c) { /* InitialiseTaskScheduler */ }
JNIEXPORT void NI(E08EE692A91146D4813226A55F950EF1)(JNIEnv *env, jclass c) { /* ShutdownNative */ }
JNIEXPORT void NI(D74B01587A1F407C837DD7A166C250FD)(JNIEnv *env, jclass c, jboolean wifi) { /* SetIsWifi */ }
JNIEXPORT void NI(F87A3AE213B84D06A44BD5D75CCE702B)(JNIEnv *env, jclass c, jint n) { /* SetNumberOfInstalledGames */ }

JNIEXPORT void NI(F5A3827E3D9C4A6CA1B1BADCA42B45BA)(JNIEnv *env, jclass c, jstring code) /* SetCountryCode */
{
	setText(env, code, country, sizeof country);
}

/* ConfigurationSetting, StealthyConfigurationSetting: the key itself; AsBoolean: false */
JNIEXPORT jstring NI(D2FD4FFA4D11487DA1138CAB8C993C1D)(JNIEnv *env, jclass c, jstring key) { return key; }
JNIEXPORT jstring NI(A125A4BFBF6648C5B7A8A4CFA1946C6A)(JNIEnv *env, jclass c, jstring key) { return key; }
JNIEXPORT jboolean NI(DB3FF656075444BEB7B33F915F4F4BE0)(JNIEnv *env, jclass c, jstring key) { return JNI_FALSE; }

JNIEXPORT jboolean NI(FF2FC1B5C1134DFA9D98E146C7E449A3)(JNIEnv *env, jclass c, jstring file) /* IsDeviceRooted */
{
	char p[1200], *s = cstr(env, file);
	int found = 0;
	if (s && *s) {
		pthread_mutex_lock(&lock);
		found = s[0] == '/' ? access(s, F_OK) == 0 : path(p, sizeof p, s) && access(p, F_OK) == 0;
		pthread_mutex_unlock(&lock);
	}
	free(s);
	return found ? JNI_TRUE : JNI_FALSE;
}

/* ---- credit and player state ---- */

JNIEXPORT jint NI(AE5665FB0C134BF5BD19AF2C2D1ECA02)(JNIEnv *env, jclass c) /* GetCreditStore() */
{
	return (jint)readNumber("credit.txt", 0);
}

JNIEXPORT void NI(F30A647313F949C981126A91B5515F7F)(JNIEnv *env, jclass c, jint credit) /* SetCreditStore(int) */
{
	writeNumber("credit.txt", credit);
}

JNIEXPORT jint NI(E0D120FB61803A888DF63397DFE39236)(JNIEnv *env, jclass c, jstring name) /* GetCreditStore(game) */
{
	char *s = cstr(env, name);
	jint v = s ? (jint)kvNumber("gameCredit.txt", s, 0) : 0;
	free(s);
	return v;
}

JNIEXPORT void NI(B2E8C7200DA99199F875F43F217C0560)(JNIEnv *env, jclass c, jint credit, jstring name) /* SetCreditStore(int, game) */
{
	char *s = cstr(env, name);
	if (s) kvSetNumber("gameCredit.txt", s, credit);
	free(s);
}

JNIEXPORT jstring NI(A5EE6F4168604887B79C8434A70FE617)(JNIEnv *env, jclass c) /* GetCreditStoreFilename */
{
	char p[1200];
	pthread_mutex_lock(&lock);
	int ok = path(p, sizeof p, "credit.txt");
	pthread_mutex_unlock(&lock);
	return jstr(env, ok ? p : "credit.txt");
}

JNIEXPORT void NI(BA721465290A449A9053098F6E33545B)(JNIEnv *env, jclass c, jstring id, jint fd) /* InitialiseSharedCredit */
{
	char buf[64], *end;
	ssize_t n = pread(fd, buf, sizeof buf - 1, 0);
	if (n <= 0) n = read(fd, buf, sizeof buf - 1);
	if (n <= 0) return;
	buf[n] = 0;
	long v = strtol(buf, &end, 10);
	if (end != buf) writeNumber("credit.txt", v);
}

JNIEXPORT void NI(E8B4B82671F8427CAC5843C482ABDDFB)(JNIEnv *env, jclass c) { /* DeinitialiseSharedCredit: no fd is kept */ }

JNIEXPORT jint NI(E41D61C223C53C483C87074B87C25C89)(JNIEnv *env, jclass c) /* GetPlayerAccessLevel */
{
	return (jint)kvNumber("player.txt", "accessLevel", 0);
}

JNIEXPORT void NI(B18D596AD421699E8F45CF977DE89485)(JNIEnv *env, jclass c, jint level) /* SetPlayerAccessLevel */
{
	kvSetNumber("player.txt", "accessLevel", level);
}

JNIEXPORT void NI(E026D636289877DFF1FA2FC91646AA85)(JNIEnv *env, jclass c) { kvSetNumber("player.txt", "discountMode", 1); } /* EnableDiscountMode */
JNIEXPORT void NI(C7A0258B6FFDB3EE92577767527E469F)(JNIEnv *env, jclass c) { kvSetNumber("player.txt", "discountMode", 0); } /* DisableDiscountMode */
JNIEXPORT jboolean NI(A798D45A71561F144188AEF4F929EBE2)(JNIEnv *env, jclass c) /* IsDiscountModeEnabled */
{
	return kvNumber("player.txt", "discountMode", 0) ? JNI_TRUE : JNI_FALSE;
}

static void powerUps(JNIEnv *env, jstring sku, int delta, jint *out)
{
	char *s = cstr(env, sku);
	if (s) {
		long n = kvNumber("powerUps.txt", s, 0);
		if (out) *out = (jint)n;
		else if (n + delta >= 0) kvSetNumber("powerUps.txt", s, n + delta);
	}
	free(s);
}

JNIEXPORT jint NI(C810399C6F14559C9B1E643B5F23EDB6)(JNIEnv *env, jclass c, jstring sku) /* GetPowerUpAmountPurchasedWithSKU */
{
	jint n = 0;
	powerUps(env, sku, 0, &n);
	return n;
}
JNIEXPORT void NI(EADA52B350FDE135EBF29E4CB3427369)(JNIEnv *env, jclass c, jstring sku) { powerUps(env, sku, -1, NULL); } /* DecrementPowerUpAmountPurchasedWithSKU */
JNIEXPORT void NI(F7A1B4C2D834C0B8B79A11AEAF0E3AED)(JNIEnv *env, jclass c, jstring sku) { powerUps(env, sku, 1, NULL); } /* IncrementPowerUpAmountPurchasedWithSKU */

JNIEXPORT void NI(F26C0F68624BF9C6A9C9095BB96D3323)(JNIEnv *env, jclass c, jstring sku) /* ActivatePowerUpWithSKU */
{
	char *s = cstr(env, sku);
	if (s && *s) {
		kvSet("player.txt", "activePowerUp", s);
		kvSetNumber("player.txt", "activePowerUpSpins", POWER_UP_SPINS);
	}
	free(s);
}

JNIEXPORT jint NI(F5FAF54B2E60E890A083A3CF47B82D63)(JNIEnv *env, jclass c) /* GetRemainingActivePowerUpSpins */
{
	return (jint)kvNumber("player.txt", "activePowerUpSpins", 0);
}

JNIEXPORT void NI(B18CC53AEEF737938561E284CDC2A9CB)(JNIEnv *env, jclass c) /* DecrementRemainingActivePowerUpSpins */
{
	long n = kvNumber("player.txt", "activePowerUpSpins", 0) - 1;
	if (n < 0) return;
	kvSetNumber("player.txt", "activePowerUpSpins", n);
	if (n == 0) kvSet("player.txt", "activePowerUp", "none");
}

JNIEXPORT jstring NI(E413D771EE0C54E89C8C1F976243C049)(JNIEnv *env, jclass c) /* GetActivePowerUp */
{
	char v[256];
	int on = kvGet("player.txt", "activePowerUp", v, sizeof v) && kvNumber("player.txt", "activePowerUpSpins", 0) > 0;
	return jstr(env, on ? v : "none");
}

JNIEXPORT jboolean NI(F83533C9F432E2C03C98DC352FC07D9C)(JNIEnv *env, jclass c) /* IsCreditBoostAvailable */
{
	return kvNumber("creditBoost.txt", "available", 0) ? JNI_TRUE : JNI_FALSE;
}
JNIEXPORT jint NI(B8F74A887D5F27548C194F96FCA25359)(JNIEnv *env, jclass c) { return (jint)kvNumber("creditBoost.txt", "amount", 0); } /* GetCreditBoostAmount */
JNIEXPORT jint NI(C8CF16CD287D20EED6721DCC7DF54456)(JNIEnv *env, jclass c) { return (jint)kvNumber("creditBoost.txt", "duration", 0); } /* GetCreditBoostDuration */
JNIEXPORT jint NI(D67F4DAE3F79081A0357487B2482CC95)(JNIEnv *env, jclass c) { return (jint)kvNumber("creditBoost.txt", "expiry", 0); } /* GetCreditBoostExpiryTimestamp */

/* ---- logs and files ---- */

JNIEXPORT void NI(BE5EB3A4D87E4F1E8F2C993705A0C596)(JNIEnv *env, jclass c, jstring event) /* LogEvent */
{
	char p[1200], *s = cstr(env, event);
	size_t n = s ? strlen(s) : 0;
	char *line = s ? realloc(s, n + 2) : NULL;
	if (line) {
		line[n] = '\n';
		pthread_mutex_lock(&lock);
		if (path(p, sizeof p, "eventLog.txt")) writeAll(p, line, n + 1, "ab");
		pthread_mutex_unlock(&lock);
	}
	free(line ? line : s);
}

static jbyteArray bytesOf(JNIEnv *env, const char *file, int emptyIfMissing)
{
	char p[1200];
	long n = 0;
	pthread_mutex_lock(&lock);
	char *s = path(p, sizeof p, file) ? readAll(p, &n) : NULL;
	pthread_mutex_unlock(&lock);
	if (s == NULL && !emptyIfMissing) return NULL;
	jbyteArray r = (*env)->NewByteArray(env, (jsize)n);
	if (r && n) (*env)->SetByteArrayRegion(env, r, 0, (jsize)n, (const jbyte *)s);
	free(s);
	return r;
}

JNIEXPORT jbyteArray NI(BD019E8F2A7FA7E3D507DF5464E6405E)(JNIEnv *env, jclass c) /* GetLogs */
{
	return bytesOf(env, "eventLog.txt", 1);
}

JNIEXPORT void NI(AF9C5C0985354EF6A8FF31063B82C3EC)(JNIEnv *env, jclass c) /* SendSupportEmail */
{
	char p[1200], q[1200];
	long n = 0;
	pthread_mutex_lock(&lock);
	char *s = path(p, sizeof p, "eventLog.txt") ? readAll(p, &n) : NULL;
	if (path(q, sizeof q, "emailLog.bin")) writeAll(q, s ? s : "", (size_t)n, "wb");
	pthread_mutex_unlock(&lock);
	free(s);
	post1(env, "AndroidEmailReady", NULL);
}

static int bareName(const char *s) { return s && *s && !strchr(s, '/') && strcmp(s, ".") && strcmp(s, ".."); }

JNIEXPORT void NI(A39C8E6D08564B16B07531DD6EF853A0)(JNIEnv *env, jclass c, jstring name, jbyteArray data) /* NVW */
{
	char p[1200], *s = cstr(env, name);
	if (bareName(s) && data) {
		jsize n = (*env)->GetArrayLength(env, data);
		char *b = malloc(n + 1);
		if (b) {
			(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)b);
			pthread_mutex_lock(&lock);
			if (path(p, sizeof p, s)) writeAll(p, b, n, "wb");
			pthread_mutex_unlock(&lock);
		}
		free(b);
	}
	free(s);
}

JNIEXPORT jbyteArray NI(C18B82E39D884B6294C1E63DA864FCAB)(JNIEnv *env, jclass c, jstring name) /* NVR */
{
	char *s = cstr(env, name);
	jbyteArray r = bareName(s) ? bytesOf(env, s, 0) : NULL;
	free(s);
	return r;
}

JNIEXPORT jstring NI(A943E77737C54A33A43EC21C4AABA8B3)(JNIEnv *env, jclass c, jstring file) /* GetFileHash */
{
	char *s = cstr(env, file), hex[17] = "";
	FILE *f = s ? fopen(s, "rb") : NULL;
	if (f) {
		unsigned long long h = 0xcbf29ce484222325ULL;
		unsigned char buf[16384];
		size_t n;
		while ((n = fread(buf, 1, sizeof buf, f)) > 0)
			for (size_t i = 0; i < n; i++) { h ^= buf[i]; h *= 0x100000001b3ULL; }
		if (!ferror(f)) snprintf(hex, sizeof hex, "%016llx", h);
		fclose(f);
	}
	free(s);
	return jstr(env, hex);
}

JNIEXPORT jint NI(AE8AD22AD4F84D05A9FEC9F2DFEFA7BD)(JNIEnv *env, jclass c, jstring src, jstring dst) /* DecompressMasu */
{
	char *s = cstr(env, src), *d = cstr(env, dst);
	int bad = 1;
	FILE *in = s ? fopen(s, "rb") : NULL, *out = in && d ? fopen(d, "wb") : NULL;
	if (out) {
		char buf[16384];
		size_t n;
		bad = 0;
		while (!bad && (n = fread(buf, 1, sizeof buf, in)) > 0) bad = fwrite(buf, 1, n, out) != n;
		bad |= ferror(in);
		bad |= fclose(out) != 0;
		if (bad) remove(d);
	}
	if (in) fclose(in);
	free(s);
	free(d);
	return bad;
}

JNIEXPORT void NI(E1D0C190F14C11E3AC100800200C9A66)(JNIEnv *env, jclass c, jstring to) /* ClearData */
{
	static const char *files[] = { "credit.txt", "gameCredit.txt", "player.txt", "powerUps.txt", "creditBoost.txt",
		"freeCreditClaims.txt", "eventLog.txt", "emailLog.bin", "supportTasks.txt", "engineInput.log" };
	char p[1200];
	pthread_mutex_lock(&lock);
	for (size_t i = 0; i < sizeof files / sizeof *files; i++)
		if (path(p, sizeof p, files[i])) remove(p);
	pthread_mutex_unlock(&lock);
}

/* ---- the game's server ---- */

JNIEXPORT void NI(AB8DF692ANJF146D484JI06A55F950EF1)(JNIEnv *env, jclass c) /* retrySessionId */
{
	char id[40];
	pthread_mutex_lock(&lock);
	unsigned long long h = 0xcbf29ce484222325ULL;
	char seed[256];
	snprintf(seed, sizeof seed, "%s:%ld:%lu:%ld", deviceId, (long)time(NULL), ++sessionCount, (long)getpid());
	for (char *q = seed; *q; q++) { h ^= (unsigned char)*q; h *= 0x100000001b3ULL; }
	pthread_mutex_unlock(&lock);
	snprintf(id, sizeof id, "%016llx", h);
	post1(env, "AndroidDidReceiveSessionResponse", id);
}

static const char *sources[] = { "primaryFreeCreditID", "facebookFreeCreditID", "twitterFreeCreditID" };

static long waitLeft(void) /* seconds until the device may claim again */
{
	long claimed = kvNumber("freeCreditClaims.txt", "claimed", -1), left;
	if (claimed < 0) return 0;
	left = claimed + FC_WAIT - (long)time(NULL);
	return left > 0 ? left : 0;
}

static long timeLeft(void) /* the seconds answered to the lobby */
{
	long w = waitLeft();
	return w > 0 ? w + FC_SHIFT : 0;
}

JNIEXPORT void NI(D845DD0D66F5430619F5C48F9393CCAA)(JNIEnv *env, jclass c, jstring user) /* GetFreeCreditSystemData */
{
	char json[512];
	long t = timeLeft();
	int n = snprintf(json, sizeof json, "{\"creditSources\":[");
	for (int i = 0; i < 3; i++)
		n += snprintf(json + n, sizeof json - n, "%s{\"name\":\"%s\",\"timeLeft\":%ld,\"amount\":%d}",
			i ? "," : "", sources[i], t, FC_AMOUNT);
	snprintf(json + n, sizeof json - n, "]}");
	post1(env, "AndroidDidReceiveFreeCreditSystemData", json);
}

JNIEXPORT void NI(A9996890ED8F11E3AC100800200C9A66)(JNIEnv *env, jclass c) /* GetFreeCreditTimers */
{
	char json[256];
	long t = timeLeft();
	snprintf(json, sizeof json, "{\"%s\":%ld,\"%s\":%ld,\"%s\":%ld}", sources[0], t, sources[1], t, sources[2], t);
	post1(env, "AndroidFreeCreditTimerResponse", json);
}

JNIEXPORT void NI(AAC900A0ED9011E3AC100800200C9A66)(JNIEnv *env, jclass c, jstring slot) /* LogFreeCreditTimer */
{
	char *s = cstr(env, slot), answer[300];
	if (s && *s && strlen(s) < 200 && waitLeft() == 0) {
		kvSetNumber("freeCreditClaims.txt", "claimed", (long)time(NULL));
		snprintf(answer, sizeof answer, "%s:%ld", s, FC_WAIT + FC_SHIFT);
		post1(env, "AndroidLogFreeCreditTimerResponse", answer);
	} else
		post1(env, "AndroidLogFreeCreditTimerResponseError", s ? s : "");
	free(s);
}

JNIEXPORT void NI(GBBFA320EFE211E3AC100800200C9A66)(JNIEnv *env, jclass c) /* QuerySupportTasks */
{
	char p[1200];
	pthread_mutex_lock(&lock);
	char *s = path(p, sizeof p, "supportTasks.txt") ? readAll(p, NULL) : NULL;
	if (s) writeAll(p, "", 0, "wb");
	pthread_mutex_unlock(&lock);
	if (s == NULL) return;
	int n = 0, cap = 1;
	for (char *q = s; *q; q++) cap += *q == '\n';
	Post *posts = malloc(cap * sizeof *posts);
	for (char *line = s, *next; posts && *line; line = next) {
		next = strchr(line, '\n');
		if (next) *next++ = 0; else next = line + strlen(line);
		line[strcspn(line, "\r")] = 0;
		if (*line) { posts[n].name = "AndroidSupportRequestReceived"; posts[n++].data = line; }
	}
	post(env, posts, n);
	free(posts);
	free(s);
}

JNIEXPORT void NI(AAB9FDA0EBEA11E3AC100800200C9A66)(JNIEnv *env, jclass c, jstring sku, jstring price,
	jstring currency, jstring order, jstring receipt) /* LogPurchase: the stand-in server refuses every purchase */
{
	char *s = cstr(env, sku), answer[300];
	snprintf(answer, sizeof answer, "false:%s", s ? s : "");
	free(s);
	post1(env, "AndroidPurchase", answer);
}

JNIEXPORT void NI(DA5DCD3F5AB14AE3B03BA1C6DE831BBB)(JNIEnv *env, jclass c) /* GetGeoIP */
{
	char code[16];
	pthread_mutex_lock(&lock);
	snprintf(code, sizeof code, "%s", country);
	pthread_mutex_unlock(&lock);
	post1(env, "AndroidGeoIPResponse", code);
}

JNIEXPORT void NI(B6C3BD16F8F0D765C75EA295D066EC07)(JNIEnv *env, jclass c) /* GetCurrentServerTime */
{
	char now[32];
	snprintf(now, sizeof now, "%ld", (long)time(NULL));
	post1(env, "AndroidGetServerDateResponse", now);
}

JNIEXPORT void NI(E9D9008056FEF9881DDF94646C34A730)(JNIEnv *env, jclass c, jstring user, jstring log, jstring summary) /* SendDeviceLogsToServer */
{
	char *u = cstr(env, user), *l = cstr(env, log);
	record("deviceLogs %s %zu", u ? u : "", l ? strlen(l) : 0);
	free(u);
	free(l);
}

static void recordString(JNIEnv *env, const char *what, jstring value)
{
	char *s = cstr(env, value);
	record("%s %s", what, s ? s : "");
	free(s);
}

JNIEXPORT void NI(Q8E0FA0B563D467CA66BB8FADADACD48)(JNIEnv *env, jclass c, jstring g) { recordString(env, "storeOpened", g); } /* logStoreOpened */
JNIEXPORT void NI(C5B9632FB7BE4497B95B035A9344235E)(JNIEnv *env, jclass c, jstring g) { recordString(env, "installGame", g); } /* logInstallGame */
JNIEXPORT void NI(AC06ACDAC2914ACF929120FB48A9CD82)(JNIEnv *env, jclass c, jstring g) { recordString(env, "uninstallGame", g); } /* logUninstallGame */
JNIEXPORT void NI(A490923DCB614E63A425D6B224439D06)(JNIEnv *env, jclass c, jstring r) { recordString(env, "remoteResult", r); } /* DeliverRemoteResult */

/* ---- a game ---- */

JNIEXPORT void NI(BA4D45B8C5D24211B9C5667091FB7C9F)(JNIEnv *env, jclass c, jstring startPage, jstring gameName,
	jboolean hint, jboolean splash, jint width, jint height, jint orientation, jboolean swizzle) /* LaunchGame */
{
	char g[256], *s = cstr(env, startPage);
	snprintf(g, sizeof g, "%s", s ? s : "");
	free(s);
	pthread_mutex_lock(&lock);
	snprintf(game, sizeof game, "%s", g);
	gameState = 1;
	pthread_mutex_unlock(&lock);
	record("launch %s", g);
	Post p[] = { { "GamePreparingToLaunch", g }, { "TextureLoaded", g }, { "GameLaunched", g } };
	post(env, p, 3);
}

static void gameScreenReady(JNIEnv *env) /* the game starts when its screen first runs */
{
	char g[256];
	pthread_mutex_lock(&lock);
	int start = gameState == 1;
	if (start) gameState = 2;
	snprintf(g, sizeof g, "%s", game);
	pthread_mutex_unlock(&lock);
	if (start) post1(env, "AndroidGameStart", g);
}

JNIEXPORT void NI(A1FA7C4DBC1246BEAF48A2A960CD0F79)(JNIEnv *env, jclass c, jobject surface) /* InitialiseOpenGLES */
{
	record("surface");
	gameScreenReady(env);
}

JNIEXPORT void NI(A13634376C41428BA1ADAE9CC604F188)(JNIEnv *env, jclass c) /* ResumeGame */
{
	record("resume");
	gameScreenReady(env);
}

JNIEXPORT void NI(E82C9C6A2B044CE0B0363F9245F59CAA)(JNIEnv *env, jclass c) /* QueueBackButtonPressed */
{
	char g[256];
	record("back");
	pthread_mutex_lock(&lock);
	int shut = gameState != 3;
	if (shut) gameState = 3;
	snprintf(g, sizeof g, "%s", game);
	pthread_mutex_unlock(&lock);
	Post p[] = { { "AndroidGameEnd", g }, { "GameShutdownRequested", g }, { "GameShutdownComplete", g } };
	if (shut) post(env, p, 3);
}

JNIEXPORT void NI(B66947BACB5D4DBC8F3CA968BBADFC92)(JNIEnv *env, jclass c) /* KillGame */
{
	record("kill");
	pthread_mutex_lock(&lock);
	gameState = 0;
	game[0] = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void NI(D26D165EDA2B46A5951E709ADEAEB3A3)(JNIEnv *env, jclass c) { record("pause"); } /* PauseGame */
JNIEXPORT void NI(A70D708DC95C45E4B4102F82507CEDF6)(JNIEnv *env, jclass c) { record("surfaceChanged"); } /* SurfaceChanged */
JNIEXPORT void NI(B3D61A45F1F04F46B80FBE464905B132)(JNIEnv *env, jclass c) { record("surfaceDestroyed"); } /* SurfaceDestroyed */
JNIEXPORT void NI(E1E70244F28540FEBC51B6B43F92A4CC)(JNIEnv *env, jclass c) { record("glContextRestored"); } /* RestoringOpenGLESContext */
JNIEXPORT void NI(F0970FD0DFDB48C18982336C07314E92)(JNIEnv *env, jclass c) { record("glContextLost"); } /* LosingOpenGLESContext */
JNIEXPORT void NI(A0DAF723D5F74DE88FB77406DB8B04B7)(JNIEnv *env, jclass c) { record("glDeinit"); } /* DeinitialiseOpenGLES */
JNIEXPORT void NI(A89FC5894EB748DAB256C8BF798CA8B9)(JNIEnv *env, jclass c, jfloat x, jfloat y) { record("touchDown %.1f %.1f", x, y); } /* QueueTouchDownEvent */
JNIEXPORT void NI(FA32F876020044EBA252B588C7E21914)(JNIEnv *env, jclass c, jfloat x, jfloat y) { record("touchUp %.1f %.1f", x, y); } /* QueueTouchUpEvent */
JNIEXPORT void NI(E84C389F52AB468ABCEBE2BAB16E3CA1)(JNIEnv *env, jclass c, jfloat x, jfloat y) { record("move %.1f %.1f", x, y); } /* ActionMove */
JNIEXPORT void NI(A175AC52B10A4195A0062CAEE62B9602)(JNIEnv *env, jclass c, jfloat a, jfloat b, jfloat z) { record("pinch %.2f %.2f %.2f", a, b, z); } /* PinchToZoom */
JNIEXPORT void NI(A94159EE6B2540CCB8BBBD263B642EBC)(JNIEnv *env, jclass c, jint o) { record("orientation %d", (int)o); } /* SetCurrentDeviceOrientation */
JNIEXPORT void NI(D6C1737954584065ADEAE22C43887A85)(JNIEnv *env, jclass c, jint b) { record("slingshot %d", (int)b); } /* QueueSlingshotButtonPressed */
