/*
 * STAND-IN for the native bridge libMelritiaJvmRuntimeNative, which is the maker's and can't be
 * had (shared/STANDIN.md). It is not the real bridge: no runtime but this JVM is hosted, no network
 * is used and no licence is ever activated.
 *
 * - sendCommand: this JVM plays the called runtime, for every runtime and for TCP alike; the
 *   message goes to com.melritia.core.receiver.Receiver and its answer is returned. Two command
 *   types have no handler in the JVM and are answered here as a runtime host would:
 *   INVOKE_GLOBAL_METHOD [name, args...] runs as INVOKE_STATIC_METHOD [GET_TYPE[class], method,
 *   args...], and OPTIMIZE [command] answers RESPONSE [library name] for a copy of this library put
 *   beside it, whose JvmOptimizedTransmitter.method(int) runs the command again with the int as its
 *   third payload item.
 * - deployRuntime writes the runtime's bytes to the path; setEmbeddedRuntime is true when a file
 *   is at the path.
 * - activate is the licence server's stand-in: it always refuses.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/stat.h>

/* Protocol codes: JvmCommandType and Type ordinals, and the message layout of CommandEncoder. */
enum { RESPONSE = 0, INVOKE_STATIC_METHOD = 2, GET_TYPE = 6, OPTIMIZE = 14, INVOKE_GLOBAL_METHOD = 16 };
enum { TYPE_COMMAND = 0, TYPE_STRING = 1, TYPE_INTEGER = 2 };
enum { HEADER_SIZE = 11, COMMAND_TYPE_AT = 10, NESTED_HEADER_SIZE = 7 };
#define ACTIVATION_REFUSED (-1)

static int read_int(const unsigned char *bytes) {
    return (int) (bytes[0] | bytes[1] << 8 | bytes[2] << 16 | (unsigned) bytes[3] << 24);
}

static void write_int(unsigned char *bytes, int value) {
    for (int i = 0; i < 4; i++) {
        bytes[i] = (unsigned char) (value >> (8 * i));
    }
}

/* Offset just past the payload item that starts at offset. */
static int item_end(const unsigned char *message, int offset) {
    if (message[offset] == TYPE_COMMAND) {
        int items = read_int(message + offset + 1);
        offset += NESTED_HEADER_SIZE;
        while (items-- > 0) {
            offset = item_end(message, offset);
        }
        return offset;
    }
    if (message[offset] == TYPE_STRING) {
        return offset + 6 + read_int(message + offset + 2);
    }
    return offset + 2 + message[offset + 1];
}

static unsigned char *copy_in(JNIEnv *env, jbyteArray array, int *length) {
    *length = (*env)->GetArrayLength(env, array);
    unsigned char *bytes = malloc(*length > 0 ? *length : 1);
    (*env)->GetByteArrayRegion(env, array, 0, *length, (jbyte *) bytes);
    return bytes;
}

static jbyteArray copy_out(JNIEnv *env, const unsigned char *bytes, int length) {
    jbyteArray array = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) bytes);
    return array;
}

/* Hands the message to the JVM's Receiver; a Java exception stays pending for the caller. */
static jbyteArray to_receiver(JNIEnv *env, jbyteArray message) {
    jclass receiverClass = (*env)->FindClass(env, "com/melritia/core/receiver/Receiver");
    if (receiverClass == NULL) {
        return NULL;
    }
    jmethodID constructor = (*env)->GetMethodID(env, receiverClass, "<init>", "()V");
    jmethodID sendCommand = (*env)->GetMethodID(env, receiverClass, "sendCommand", "([B)[B");
    jobject receiver = (*env)->NewObject(env, receiverClass, constructor);
    if (receiver == NULL) {
        return NULL;
    }
    return (jbyteArray) (*env)->CallObjectMethod(env, receiver, sendCommand, message);
}

static jbyteArray bytes_to_receiver(JNIEnv *env, const unsigned char *bytes, int length) {
    return to_receiver(env, copy_out(env, bytes, length));
}

/* INVOKE_GLOBAL_METHOD [name, args...]: name is class.method, run as a static method call. */
static jbyteArray invoke_global_method(JNIEnv *env, const unsigned char *message, int length) {
    int nameAt = HEADER_SIZE;
    if (length <= nameAt || message[nameAt] != TYPE_STRING) {
        return bytes_to_receiver(env, message, length);
    }
    int nameLength = read_int(message + nameAt + 2);
    const unsigned char *name = message + nameAt + 6;
    int argumentsAt = nameAt + 6 + nameLength;
    int dot = nameLength - 1;
    while (dot >= 0 && name[dot] != '.') {
        dot--;
    }
    int classLength = dot < 0 ? 0 : dot;
    int methodLength = nameLength - dot - 1;

    int size = HEADER_SIZE + NESTED_HEADER_SIZE + 6 + classLength + 6 + methodLength + (length - argumentsAt);
    unsigned char *call = malloc(size);
    unsigned char *at = call;
    memcpy(at, message, HEADER_SIZE);
    at[COMMAND_TYPE_AT] = INVOKE_STATIC_METHOD;
    at += HEADER_SIZE;
    *at++ = TYPE_COMMAND;
    write_int(at, 1);
    at += 4;
    *at++ = message[0];
    *at++ = GET_TYPE;
    *at++ = TYPE_STRING;
    *at++ = message[nameAt + 1];
    write_int(at, classLength);
    at += 4;
    memcpy(at, name, classLength);
    at += classLength;
    *at++ = TYPE_STRING;
    *at++ = message[nameAt + 1];
    write_int(at, methodLength);
    at += 4;
    memcpy(at, name + dot + 1, methodLength);
    at += methodLength;
    memcpy(at, message + argumentsAt, length - argumentsAt);

    jbyteArray answer = bytes_to_receiver(env, call, size);
    free(call);
    return answer;
}

static char *own_path(void) {
    Dl_info info;
    if (dladdr((void *) &item_end, &info) == 0 || info.dli_fname == NULL) {
        return NULL;
    }
    return realpath(info.dli_fname, NULL);
}

static int copy_file(const char *from, const char *to) {
    FILE *in = fopen(from, "rb");
    FILE *out = in ? fopen(to, "wb") : NULL;
    char buffer[65536];
    size_t read;
    int ok = in != NULL && out != NULL;
    while (ok && (read = fread(buffer, 1, sizeof buffer, in)) > 0) {
        ok = fwrite(buffer, 1, read, out) == read;
    }
    if (in) fclose(in);
    if (out && fclose(out) != 0) ok = 0;
    return ok;
}

/*
 * OPTIMIZE [command]: the command is kept as a message of its own in lib<name>.so.command, beside
 * lib<name>.so, a copy of this library. Every OPTIMIZE gets a library of its own name, since the
 * JVM lets a native library be loaded by one class loader only.
 */
static jbyteArray optimize(JNIEnv *env, const unsigned char *message, int length) {
    static int optimized = 0;
    int commandAt = HEADER_SIZE;
    if (length < commandAt + NESTED_HEADER_SIZE || message[commandAt] != TYPE_COMMAND) {
        return bytes_to_receiver(env, message, length);
    }
    char *self = own_path();
    if (self == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "stand-in: own path unknown");
        return NULL;
    }
    char name[64];
    snprintf(name, sizeof name, "MelritiaOptimized%ld_%d", (long) getpid(), __sync_add_and_fetch(&optimized, 1));
    char *slash = strrchr(self, '/');
    *slash = '\0';
    size_t pathSize = strlen(self) + strlen(name) + 32;
    char *library = malloc(pathSize);
    char *command = malloc(pathSize);
    snprintf(library, pathSize, "%s/lib%s.so", self, name);
    snprintf(command, pathSize, "%s/lib%s.so.command", self, name);
    *slash = '/';

    unsigned char header[HEADER_SIZE];
    memcpy(header, message, HEADER_SIZE);
    header[0] = message[commandAt + 5];
    header[COMMAND_TYPE_AT] = message[commandAt + 6];
    FILE *out = fopen(command, "wb");
    int ok = out != NULL
             && fwrite(header, 1, HEADER_SIZE, out) == HEADER_SIZE
             && fwrite(message + commandAt + NESTED_HEADER_SIZE, 1, length - commandAt - NESTED_HEADER_SIZE, out)
                == (size_t) (length - commandAt - NESTED_HEADER_SIZE);
    if (out && fclose(out) != 0) ok = 0;
    ok = ok && copy_file(self, library);
    free(self);
    free(library);
    free(command);
    if (!ok) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "stand-in: optimized library not written");
        return NULL;
    }

    int nameLength = (int) strlen(name);
    int size = HEADER_SIZE + 6 + nameLength;
    unsigned char *response = malloc(size);
    memcpy(response, message, HEADER_SIZE);
    response[COMMAND_TYPE_AT] = RESPONSE;
    response[HEADER_SIZE] = TYPE_STRING;
    response[HEADER_SIZE + 1] = 1; /* StringEncodingMode.UTF8 */
    write_int(response + HEADER_SIZE + 2, nameLength);
    memcpy(response + HEADER_SIZE + 6, name, nameLength);
    jbyteArray answer = copy_out(env, response, size);
    free(response);
    return answer;
}

JNIEXPORT jbyteArray JNICALL
Java_com_melritia_core_transmitter_JvmTransmitterWrapper_sendCommand(JNIEnv *env, jclass caller, jbyteArray message) {
    int length;
    unsigned char *bytes = copy_in(env, message, &length);
    jbyteArray answer;
    if (length > COMMAND_TYPE_AT && bytes[COMMAND_TYPE_AT] == OPTIMIZE) {
        answer = optimize(env, bytes, length);
    } else if (length > COMMAND_TYPE_AT && bytes[COMMAND_TYPE_AT] == INVOKE_GLOBAL_METHOD) {
        answer = invoke_global_method(env, bytes, length);
    } else {
        answer = to_receiver(env, message);
    }
    free(bytes);
    return answer;
}

/* JvmOptimizedTransmitter.method(int): the optimized command again, with value as its third item. */
JNIEXPORT jint JNICALL
Java_JvmOptimizedTransmitter_method(JNIEnv *env, jclass caller, jint value) {
    char *self = own_path();
    size_t pathSize = self ? strlen(self) + 16 : 0;
    char *commandPath = self ? malloc(pathSize) : NULL;
    FILE *in = NULL;
    if (commandPath) {
        snprintf(commandPath, pathSize, "%s.command", self);
        in = fopen(commandPath, "rb");
    }
    free(self);
    free(commandPath);
    if (in == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "stand-in: optimized command not found");
        return 0;
    }
    fseek(in, 0, SEEK_END);
    int length = (int) ftell(in);
    fseek(in, 0, SEEK_SET);
    unsigned char *command = malloc(length + 6);
    int read = (int) fread(command, 1, length, in);
    fclose(in);

    int itemAt = HEADER_SIZE;
    for (int item = 0; item < 2 && itemAt < read; item++) {
        itemAt = item_end(command, itemAt);
    }
    int itemEnd = itemAt < read ? item_end(command, itemAt) : itemAt;
    unsigned char *call = malloc(read + 6);
    memcpy(call, command, itemAt);
    call[itemAt] = TYPE_INTEGER;
    call[itemAt + 1] = 4;
    write_int(call + itemAt + 2, value);
    memcpy(call + itemAt + 6, command + itemEnd, read - itemEnd);
    int size = itemAt + 6 + read - itemEnd;
    free(command);

    jbyteArray answer = bytes_to_receiver(env, call, size);
    free(call);
    if (answer == NULL) {
        return 0;
    }
    int answerLength;
    unsigned char *bytes = copy_in(env, answer, &answerLength);
    jint result = 0;
    if (answerLength >= HEADER_SIZE + 6 && bytes[COMMAND_TYPE_AT] == RESPONSE && bytes[HEADER_SIZE] == TYPE_INTEGER) {
        result = read_int(bytes + HEADER_SIZE + 2);
    } else {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), "stand-in: optimized command gave no int");
    }
    free(bytes);
    return result;
}

JNIEXPORT jboolean JNICALL
Java_com_melritia_core_transmitter_JvmTransmitterWrapper_deployRuntime(JNIEnv *env, jclass caller, jbyteArray runtime, jstring path, jbyte channel) {
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    int length;
    unsigned char *bytes = copy_in(env, runtime, &length);
    FILE *out = fopen(file, "wb");
    int ok = out != NULL && fwrite(bytes, 1, length, out) == (size_t) length;
    if (out && fclose(out) != 0) ok = 0;
    free(bytes);
    (*env)->ReleaseStringUTFChars(env, path, file);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_melritia_core_transmitter_JvmTransmitterWrapper_setEmbeddedRuntime(JNIEnv *env, jclass caller, jbyte callingRuntime, jbyte calledRuntime, jbyte calledRuntimeVersion, jstring path) {
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    struct stat status;
    int found = stat(file, &status) == 0 && S_ISREG(status.st_mode);
    (*env)->ReleaseStringUTFChars(env, path, file);
    return found ? JNI_TRUE : JNI_FALSE;
}

/* The licence server's stand-in: every activation is refused, whatever it is given. */
JNIEXPORT jint JNICALL
Java_com_melritia_core_transmitter_JvmTransmitterWrapper_activate(JNIEnv *env, jclass caller, jstring email, jstring licenceKey, jstring proxyHost, jstring proxyUsername, jstring proxyPassword) {
    return ACTIVATION_REFUSED;
}
