/*
 * Stand-in for Agora FPA's native proxy service (libagora_fpa_service.so), used by
 * io.agora.fpa.proxy.FpaProxyServiceImpl. Plain C and JNI. The service starts, keeps its
 * configuration, answers ports and diagnosis, and stops; it does no acceleration and no proxying.
 * Each port it answers is reserved on 127.0.0.1 (bound, never listening: a connection to it is
 * refused, so a client falls back to going direct) until the service stops. The install id is
 * kept in the log folder, so it stays the same across starts; the instance id is new for each
 * service instance.
 */
#include <jni.h>

#include <arpa/inet.h>
#include <netinet/in.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define MAX_CHAINS 32
#define MAX_PORTS 64
#define ID_LEN 32
#define INSTALL_ID_FILE "agora_fpa_install_id"

typedef struct {
    int chain_id;
    char dst[256];
    int dst_port;
    int local_port;
    int fd;
} transparent_port;

typedef struct {
    int started;
    jobject service_ref;             /* global ref to the WeakReference<FpaProxyServiceImpl> */
    char instance_id[ID_LEN + 1];
    char install_id[ID_LEN + 1];
    int http_port;
    int http_fd;
    int chain_ids[MAX_CHAINS];
    int chain_count;
    int fallback_when_no_chain;
    transparent_port ports[MAX_PORTS];
    int port_count;
} service;

static jfieldID native_ptr_field(JNIEnv *env, jobject thiz) {
    jclass clazz = (*env)->GetObjectClass(env, thiz);
    return (*env)->GetFieldID(env, clazz, "mNativePtr", "J");
}

static service *get_service(JNIEnv *env, jobject thiz) {
    return (service *) (intptr_t) (*env)->GetLongField(env, thiz, native_ptr_field(env, thiz));
}

static void random_id(char *out) {
    unsigned char bytes[ID_LEN / 2];
    FILE *f = fopen("/dev/urandom", "rb");
    size_t n = f ? fread(bytes, 1, sizeof bytes, f) : 0;
    if (f) fclose(f);
    if (n != sizeof bytes) {
        unsigned long seed = (unsigned long) time(NULL) ^ ((unsigned long) getpid() << 16) ^ (unsigned long) (intptr_t) out;
        for (size_t i = 0; i < sizeof bytes; i++) {
            seed = seed * 6364136223846793005UL + 1442695040888963407UL;
            bytes[i] = (unsigned char) (seed >> 33);
        }
    }
    for (size_t i = 0; i < sizeof bytes; i++) sprintf(out + 2 * i, "%02x", bytes[i]);
    out[ID_LEN] = '\0';
}

static service *create_service(JNIEnv *env, jobject thiz) {
    service *s = calloc(1, sizeof(service));
    if (!s) return NULL;
    s->http_fd = -1;
    s->fallback_when_no_chain = 1;
    random_id(s->instance_id);
    (*env)->SetLongField(env, thiz, native_ptr_field(env, thiz), (jlong) (intptr_t) s);
    return s;
}

/* Binds a socket to a free port on 127.0.0.1 without listening; returns the port, or -1. */
static int reserve_port(int *fd_out) {
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return -1;
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    addr.sin_port = 0;
    socklen_t len = sizeof addr;
    if (bind(fd, (struct sockaddr *) &addr, sizeof addr) != 0
        || getsockname(fd, (struct sockaddr *) &addr, &len) != 0) {
        close(fd);
        return -1;
    }
    *fd_out = fd;
    return ntohs(addr.sin_port);
}

/* The folder of the log path: the path itself when it is a folder, else the folder it is in. */
static void log_folder(const char *path, char *out, size_t size) {
    struct stat st;
    snprintf(out, size, "%s", path);
    if (stat(out, &st) == 0 && S_ISDIR(st.st_mode)) return;
    char *slash = strrchr(out, '/');
    if (slash == out) out[1] = '\0';
    else if (slash) *slash = '\0';
    else snprintf(out, size, ".");
}

/* Reads the install id kept in folder, or makes one and keeps it there. */
static void load_install_id(const char *folder, char *out) {
    char file[4200];
    snprintf(file, sizeof file, "%s/%s", folder, INSTALL_ID_FILE);
    FILE *f = fopen(file, "r");
    if (f) {
        size_t n = fread(out, 1, ID_LEN, f);
        fclose(f);
        out[n] = '\0';
        if (n == ID_LEN) return;
    }
    random_id(out);
    f = fopen(file, "w");
    if (f) {
        fputs(out, f);
        fclose(f);
    }
}

static char *get_string_field(JNIEnv *env, jobject obj, const char *name, char *out, size_t size) {
    jclass clazz = (*env)->GetObjectClass(env, obj);
    jstring value = (jstring) (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, clazz, name, "Ljava/lang/String;"));
    out[0] = '\0';
    if (value) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    return out;
}

static int get_int_field(JNIEnv *env, jobject obj, const char *name) {
    jclass clazz = (*env)->GetObjectClass(env, obj);
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, clazz, name, "I"));
}

static void release_ports(service *s) {
    if (s->http_fd >= 0) close(s->http_fd);
    s->http_fd = -1;
    s->http_port = 0;
    for (int i = 0; i < s->port_count; i++) close(s->ports[i].fd);
    s->port_count = 0;
}

JNIEXPORT jint JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeSetup(JNIEnv *env, jobject thiz) {
    if (get_service(env, thiz)) return 0;
    return create_service(env, thiz) ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeServiceStart(JNIEnv *env, jobject thiz, jobject weak_service,
                                                               jobject config) {
    service *s = get_service(env, thiz);
    if (!s) s = create_service(env, thiz);
    if (!s || !config) return -1;
    if (s->started) return 0;
    char app_id[256], log_path[4096], folder[4096];
    if (!get_string_field(env, config, "appId", app_id, sizeof app_id)[0]) return -1;
    get_string_field(env, config, "logFilePath", log_path, sizeof log_path);
    log_folder(log_path[0] ? log_path : ".", folder, sizeof folder);
    load_install_id(folder, s->install_id);
    s->http_port = reserve_port(&s->http_fd);
    if (s->http_port < 0) return -1;
    s->service_ref = (*env)->NewGlobalRef(env, weak_service);
    s->started = 1;
    return 0;
}

JNIEXPORT jint JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeSetOrUpdateHttpProxyChainConfig(JNIEnv *env, jobject thiz,
                                                                                  jobject config) {
    service *s = get_service(env, thiz);
    if (!s || !config) return -1;
    jclass config_class = (*env)->GetObjectClass(env, config);
    jobjectArray chains = (jobjectArray) (*env)->GetObjectField(env, config,
            (*env)->GetFieldID(env, config_class, "chainArray", "[Lio/agora/fpa/proxy/FpaChainInfo;"));
    jsize count = chains ? (*env)->GetArrayLength(env, chains) : 0;
    if (count <= 0 || count > MAX_CHAINS) return -1;
    int ids[MAX_CHAINS];
    for (jsize i = 0; i < count; i++) {
        jobject chain = (*env)->GetObjectArrayElement(env, chains, i);
        char address[256];
        if (!chain) return -1;
        int port = get_int_field(env, chain, "port");
        if (!get_string_field(env, chain, "address", address, sizeof address)[0] || port <= 0 || port > 65535) return -1;
        ids[i] = get_int_field(env, chain, "chainId");
        (*env)->DeleteLocalRef(env, chain);
    }
    memcpy(s->chain_ids, ids, sizeof(int) * (size_t) count);
    s->chain_count = count;
    s->fallback_when_no_chain = (*env)->GetBooleanField(env, config,
            (*env)->GetFieldID(env, config_class, "fallback_when_no_chain_available", "Z"));
    return 0;
}

JNIEXPORT jint JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeSetParameters(JNIEnv *env, jobject thiz, jstring param) {
    return get_service(env, thiz) && param ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeGetHttpProxyPort(JNIEnv *env, jobject thiz) {
    service *s = get_service(env, thiz);
    return s && s->started ? s->http_port : -1;
}

JNIEXPORT jint JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeGetTransparentProxyPort(JNIEnv *env, jobject thiz, jint chain_id,
                                                                         jstring dst, jint dst_port,
                                                                         jboolean enable_fallback) {
    service *s = get_service(env, thiz);
    if (!s || !s->started || !dst || dst_port <= 0 || dst_port > 65535) return -1;
    int known = 0;
    for (int i = 0; i < s->chain_count; i++) known |= s->chain_ids[i] == chain_id;
    if (!known && !(enable_fallback && s->fallback_when_no_chain)) return -1;
    char host[256];
    const char *chars = (*env)->GetStringUTFChars(env, dst, NULL);
    snprintf(host, sizeof host, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, dst, chars);
    if (!host[0]) return -1;
    for (int i = 0; i < s->port_count; i++) {
        transparent_port *p = &s->ports[i];
        if (p->chain_id == chain_id && p->dst_port == dst_port && strcmp(p->dst, host) == 0) return p->local_port;
    }
    if (s->port_count == MAX_PORTS) return -1;
    transparent_port *p = &s->ports[s->port_count];
    p->local_port = reserve_port(&p->fd);
    if (p->local_port < 0) return -1;
    p->chain_id = chain_id;
    p->dst_port = dst_port;
    snprintf(p->dst, sizeof p->dst, "%s", host);
    s->port_count++;
    return p->local_port;
}

JNIEXPORT jobject JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeGetDiagnosisInfo(JNIEnv *env, jobject thiz) {
    service *s = get_service(env, thiz);
    if (!s) return NULL;
    jclass clazz = (*env)->FindClass(env, "io/agora/fpa/proxy/FpaProxyServiceDiagnosisInfo");
    if (!clazz) return NULL;
    jmethodID init = (*env)->GetMethodID(env, clazz, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V");
    return (*env)->NewObject(env, clazz, init, (*env)->NewStringUTF(env, s->install_id),
                             (*env)->NewStringUTF(env, s->instance_id));
}

JNIEXPORT jint JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeStop(JNIEnv *env, jobject thiz) {
    service *s = get_service(env, thiz);
    if (!s) return -1;
    release_ports(s);
    if (s->service_ref) (*env)->DeleteGlobalRef(env, s->service_ref);
    free(s);
    (*env)->SetLongField(env, thiz, native_ptr_field(env, thiz), 0);
    return 0;
}
