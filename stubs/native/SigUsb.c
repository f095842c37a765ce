/*
 * Stand-in for the pad's native USB driver, libSigUsb, behind com.calretec.sigplus.util.SigUsb.
 * Instead of a USB or HID device it opens a file: the port name after its "USB:" or "HID:"
 * prefix, usually one end of a pseudo-terminal pair that the pad stand-in writes to.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>

#define PointRecordSize 8
#define PointWaitMs 20

static int fd = -1;
static unsigned char pending[4096];
static int pendingBytes = 0;

/* Reads whatever waits into the pending buffer, waiting up to waitMs for the first byte. */
static void fill(int waitMs)
{
	struct pollfd pfd = { fd, POLLIN, 0 };
	if (poll(&pfd, fd < 0 ? 0 : 1, waitMs) <= 0)
		return;
	ssize_t n = read(fd, pending + pendingBytes, sizeof(pending) - pendingBytes);
	if (n > 0)
		pendingBytes += n;
}

JNIEXPORT jboolean JNICALL Java_com_calretec_sigplus_util_SigUsb_openUsbPort(JNIEnv *env, jobject self, jstring name)
{
	const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
	const char *path = chars;
	if (strncmp(path, "USB:", 4) == 0 || strncmp(path, "HID:", 4) == 0)
		path += 4;
	if (fd >= 0)
		close(fd);
	fd = open(path, O_RDWR | O_NONBLOCK | O_NOCTTY);
	(*env)->ReleaseStringUTFChars(env, name, chars);
	pendingBytes = 0;
	if (fd < 0)
		return JNI_FALSE;
	struct termios tio;
	if (tcgetattr(fd, &tio) == 0) {
		cfmakeraw(&tio);
		tcsetattr(fd, TCSANOW, &tio);
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_calretec_sigplus_util_SigUsb_closeUsbPort(JNIEnv *env, jobject self)
{
	if (fd < 0)
		return JNI_FALSE;
	close(fd);
	fd = -1;
	pendingBytes = 0;
	return JNI_TRUE;
}

/* The bytes waiting, or null when there are none. */
JNIEXPORT jbyteArray JNICALL Java_com_calretec_sigplus_util_SigUsb_getSerialData(JNIEnv *env, jobject self)
{
	fill(0);
	if (pendingBytes == 0)
		return NULL;
	jbyteArray result = (*env)->NewByteArray(env, pendingBytes);
	(*env)->SetByteArrayRegion(env, result, 0, pendingBytes, (jbyte *) pending);
	pendingBytes = 0;
	return result;
}

/* The next 8-byte little-endian point record, or 0 when none arrives within a short wait. */
JNIEXPORT jlong JNICALL Java_com_calretec_sigplus_util_SigUsb_getPointData(JNIEnv *env, jobject self)
{
	if (pendingBytes < PointRecordSize)
		fill(PointWaitMs);
	if (pendingBytes < PointRecordSize)
		return 0;
	jlong value = 0;
	for (int i = PointRecordSize - 1; i >= 0; i--)
		value = (value << 8) | pending[i];
	pendingBytes -= PointRecordSize;
	memmove(pending, pending + PointRecordSize, pendingBytes);
	return value;
}

JNIEXPORT jboolean JNICALL Java_com_calretec_sigplus_util_SigUsb_putCmdString(JNIEnv *env, jobject self, jbyteArray buff)
{
	if (fd < 0)
		return JNI_FALSE;
	jsize len = (*env)->GetArrayLength(env, buff);
	jbyte *bytes = (*env)->GetByteArrayElements(env, buff, NULL);
	jsize written = 0;
	while (written < len) {
		ssize_t n = write(fd, bytes + written, len - written);
		if (n > 0) {
			written += n;
		} else if (n < 0 && errno == EAGAIN) {
			struct pollfd pfd = { fd, POLLOUT, 0 };
			poll(&pfd, 1, PointWaitMs);
		} else {
			break;
		}
	}
	(*env)->ReleaseByteArrayElements(env, buff, bytes, JNI_ABORT);
	return written == len ? JNI_TRUE : JNI_FALSE;
}
