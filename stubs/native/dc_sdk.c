/*
 * Stand-in for the SDK's native library libdc_sdk.so (class com.gardavex.jni.DcNative), which is not
 * available. Only the natives the Java code calls are here:
 *  - dcSetConfigString keeps the INI text (assets/dcloud.ini) and dcIniGetConf(key, default) answers from
 *    it ("key=value" lines; [sections] and ';'/'#' comments are skipped; never NULL);
 *  - dcGetServerIPWan / dcGetServerName are the INI keys server_ip_wan / server_name;
 *  - dcTextEncode gives a JSON string literal ("<hex of the text's bytes>"), dcTextDecode reverses it;
 *  - dcGetUidToken gives the uid of a token (AuthService has stripped the "34" type prefix), without the
 *    characters that cannot stand inside {token:'...'};
 *  - dcGetDBKey derives a key (64-bit FNV-1a, hex) from the device id;
 *  - dcSetLicenseString is the licence check: this stand-in holds no licence and always refuses.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t conf_lock = PTHREAD_MUTEX_INITIALIZER;
static char *conf_text = NULL;

/* Copies the value of key from the kept INI text into a new buffer, or returns NULL. */
static char *conf_lookup(const char *key)
{
	char *found = NULL;
	size_t klen = strlen(key);
	pthread_mutex_lock(&conf_lock);
	const char *p = conf_text;
	while (p != NULL && *p != '\0' && found == NULL) {
		const char *end = strchr(p, '\n');
		if (end == NULL) {
			end = p + strlen(p);
		}
		const char *s = p;
		while (s < end && (*s == ' ' || *s == '\t')) {
			s++;
		}
		const char *eq = memchr(s, '=', end - s);
		if (eq != NULL && *s != ';' && *s != '#' && *s != '[') {
			const char *ke = eq;
			while (ke > s && (ke[-1] == ' ' || ke[-1] == '\t')) {
				ke--;
			}
			if ((size_t) (ke - s) == klen && strncmp(s, key, klen) == 0) {
				const char *v = eq + 1;
				const char *ve = end;
				while (v < ve && (*v == ' ' || *v == '\t')) {
					v++;
				}
				while (ve > v && (ve[-1] == ' ' || ve[-1] == '\t' || ve[-1] == '\r')) {
					ve--;
				}
				found = malloc(ve - v + 1);
				memcpy(found, v, ve - v);
				found[ve - v] = '\0';
			}
		}
		p = *end == '\n' ? end + 1 : end;
	}
	pthread_mutex_unlock(&conf_lock);
	return found;
}

static jstring conf_string(JNIEnv *env, const char *key, const char *def)
{
	char *v = conf_lookup(key);
	jstring r = (*env)->NewStringUTF(env, v != NULL ? v : def);
	free(v);
	return r;
}

JNIEXPORT jstring JNICALL Java_com_gardavex_jni_DcNative_dcSetConfigString(JNIEnv *env, jclass cls, jstring text)
{
	const char *t = text == NULL ? NULL : (*env)->GetStringUTFChars(env, text, NULL);
	char *copy = strdup(t == NULL ? "" : t);
	if (t != NULL) {
		(*env)->ReleaseStringUTFChars(env, text, t);
	}
	pthread_mutex_lock(&conf_lock);
	free(conf_text);
	conf_text = copy;
	pthread_mutex_unlock(&conf_lock);
	return (*env)->NewStringUTF(env, "OK");
}

/* Declared (filePath, key) but called by ConfigUtil as (key, defaultValue). */
JNIEXPORT jstring JNICALL Java_com_gardavex_jni_DcNative_dcIniGetConf(JNIEnv *env, jclass cls, jstring key, jstring def)
{
	const char *k = key == NULL ? NULL : (*env)->GetStringUTFChars(env, key, NULL);
	char *v = k == NULL ? NULL : conf_lookup(k);
	if (k != NULL) {
		(*env)->ReleaseStringUTFChars(env, key, k);
	}
	if (v != NULL) {
		jstring r = (*env)->NewStringUTF(env, v);
		free(v);
		return r;
	}
	return def != NULL ? def : (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_gardavex_jni_DcNative_dcGetServerIPWan(JNIEnv *env, jclass cls)
{
	return conf_string(env, "server_ip_wan", "");
}

JNIEXPORT jstring JNICALL Java_com_gardavex_jni_DcNative_dcGetServerName(JNIEnv *env, jclass cls)
{
	return conf_string(env, "server_name", "");
}

JNIEXPORT jstring JNICALL Java_com_gardavex_jni_DcNative_dcSetLicenseString(JNIEnv *env, jclass cls, jstring license)
{
	return (*env)->NewStringUTF(env, "LICENSE_INVALID");
}

JNIEXPORT jstring JNICALL Java_com_gardavex_jni_DcNative_dcTextEncode(JNIEnv *env, jclass cls, jstring text)
{
	static const char hex[] = "0123456789abcdef";
	if (text == NULL) {
		return (*env)->NewStringUTF(env, "\"\"");
	}
	const char *t = (*env)->GetStringUTFChars(env, text, NULL);
	size_t n = strlen(t);
	char *out = malloc(2 * n + 3);
	char *o = out;
	*o++ = '"';
	for (size_t i = 0; i < n; i++) {
		*o++ = hex[(unsigned char) t[i] >> 4];
		*o++ = hex[(unsigned char) t[i] & 15];
	}
	*o++ = '"';
	*o = '\0';
	(*env)->ReleaseStringUTFChars(env, text, t);
	jstring r = (*env)->NewStringUTF(env, out);
	free(out);
	return r;
}

static int hexval(char c)
{
	return c >= '0' && c <= '9' ? c - '0' : c >= 'a' && c <= 'f' ? c - 'a' + 10 : c >= 'A' && c <= 'F' ? c - 'A' + 10 : -1;
}

JNIEXPORT jstring JNICALL Java_com_gardavex_jni_DcNative_dcTextDecode(JNIEnv *env, jclass cls, jstring text)
{
	if (text == NULL) {
		return (*env)->NewStringUTF(env, "");
	}
	const char *start = (*env)->GetStringUTFChars(env, text, NULL);
	const char *t = start;
	size_t n = strlen(t);
	if (n >= 2 && t[0] == '"' && t[n - 1] == '"') {
		t++;
		n -= 2;
	}
	char *out = malloc(n / 2 + 1);
	size_t m = 0;
	for (size_t i = 0; i + 1 < n; i += 2) {
		int hi = hexval(t[i]), lo = hexval(t[i + 1]);
		if (hi < 0 || lo < 0) {
			break;
		}
		out[m++] = (char) (hi << 4 | lo);
	}
	out[m] = '\0';
	(*env)->ReleaseStringUTFChars(env, text, start);
	jstring r = (*env)->NewStringUTF(env, out);
	free(out);
	return r;
}

JNIEXPORT jstring JNICALL Java_com_gardavex_jni_DcNative_dcGetUidToken(JNIEnv *env, jclass cls, jstring token)
{
	if (token == NULL) {
		return (*env)->NewStringUTF(env, "");
	}
	const char *t = (*env)->GetStringUTFChars(env, token, NULL);
	char *out = malloc(strlen(t) + 1);
	size_t m = 0;
	for (const char *p = t; *p != '\0'; p++) {
		if (*p != '\'' && *p != '\\' && (unsigned char) *p >= 0x20) {
			out[m++] = *p;
		}
	}
	out[m] = '\0';
	(*env)->ReleaseStringUTFChars(env, token, t);
	jstring r = (*env)->NewStringUTF(env, out);
	free(out);
	return r;
}

JNIEXPORT jstring JNICALL Java_com_gardavex_jni_DcNative_dcGetDBKey(JNIEnv *env, jclass cls, jstring uid)
{
	unsigned long long h = 14695981039346656037ULL;
	if (uid != NULL) {
		const char *t = (*env)->GetStringUTFChars(env, uid, NULL);
		for (const char *p = t; *p != '\0'; p++) {
			h = (h ^ (unsigned char) *p) * 1099511628211ULL;
		}
		(*env)->ReleaseStringUTFChars(env, uid, t);
	}
	char out[17];
	snprintf(out, sizeof out, "%016llx", h);
	return (*env)->NewStringUTF(env, out);
}
