/*
 * Stand-in for Agora FPA's native proxy service (libagora_fpa_service.so), used by
 * io.agora.fpa.proxy.FpaProxyServiceImpl. Plain C, JNI, POSIX sockets and threads. The service
 * starts, keeps its configuration, answers ports and diagnosis, and stops. There is no
 * acceleration network, so every connection goes direct: while the service runs, the HTTP proxy
 * port on 127.0.0.1 relays CONNECT and absolute-URI requests to their destination, and each
 * transparent port relays its connections to its destination host and port. For each accepted
 * connection the listener hears onConnected, then onDisconnectedAndFallback (no chain available)
 * once the direct connection is up, or onConnectionFailed when the destination can't be reached.
 * Callbacks come from the relay threads. stop() closes the ports and ends the relays. The install
 * id is kept in the log folder, so it stays the same across starts; the instance id is new for
 * each service instance.
 */
#include <jni.h>

#include <arpa/inet.h>
#include <netdb.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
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
#define MAX_CONNECTIONS 256
#define ID_LEN 32
#define INSTALL_ID_FILE "agora_fpa_install_id"
#define HEAD_SIZE 8192
#define REASON_DNS_QUERY (-101)
#define REASON_SOCKET_CONNECT (-103)
#define REASON_NO_CHAIN (-105)

struct service;

/* A listening port: the HTTP proxy (dst empty) or a transparent port to dst:dst_port. */
typedef struct {
    struct service *s;
    int chain_id;
    char dst[256];
    int dst_port;
    int local_port;
    int fd;
    pthread_t acceptor;
} proxy_port;

typedef struct service {
    pthread_mutex_t lock;
    int refs;                        /* the Java object's, and one per relay thread */
    int started;
    JavaVM *vm;
    jobject service_ref;             /* global ref to the WeakReference<FpaProxyServiceImpl> */
    jclass impl_class, info_class;   /* global refs: relay threads can't find the app's classes */
    jmethodID on_connected, on_failed, on_fallback, info_init;
    char instance_id[ID_LEN + 1];
    char install_id[ID_LEN + 1];
    proxy_port http;
    int chain_ids[MAX_CHAINS];
    int chain_count;
    int fallback_when_no_chain;
    proxy_port ports[MAX_PORTS];
    int port_count;
    int connection_fds[MAX_CONNECTIONS]; /* open sockets of the relays, -1 when free */
    unsigned long next_connection;
} service;

typedef struct {
    proxy_port *port;
    int client, upstream;
    char dst[256];
    int dst_port;
    char id[32];
} connection;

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
    pthread_mutex_init(&s->lock, NULL);
    s->refs = 1;
    s->http.s = s;
    s->http.fd = -1;
    s->fallback_when_no_chain = 1;
    for (int i = 0; i < MAX_CONNECTIONS; i++) s->connection_fds[i] = -1;
    random_id(s->instance_id);
    (*env)->SetLongField(env, thiz, native_ptr_field(env, thiz), (jlong) (intptr_t) s);
    return s;
}

/* Drops one reference; the last one frees the service. */
static void release_service(JNIEnv *env, service *s) {
    pthread_mutex_lock(&s->lock);
    int left = --s->refs;
    pthread_mutex_unlock(&s->lock);
    if (left) return;
    if (s->service_ref) (*env)->DeleteGlobalRef(env, s->service_ref);
    if (s->impl_class) (*env)->DeleteGlobalRef(env, s->impl_class);
    if (s->info_class) (*env)->DeleteGlobalRef(env, s->info_class);
    pthread_mutex_destroy(&s->lock);
    free(s);
}

/* Keeps fd among the relays' sockets while the service runs; returns 0, or -1 once it stopped. */
static int track(service *s, int fd) {
    int ok = -1;
    pthread_mutex_lock(&s->lock);
    for (int i = 0; s->started && i < MAX_CONNECTIONS && ok; i++) {
        if (s->connection_fds[i] == -1) {
            s->connection_fds[i] = fd;
            ok = 0;
        }
    }
    pthread_mutex_unlock(&s->lock);
    return ok;
}

/* Forgets fd and closes it. */
static void untrack(service *s, int fd) {
    if (fd < 0) return;
    pthread_mutex_lock(&s->lock);
    for (int i = 0; i < MAX_CONNECTIONS; i++) {
        if (s->connection_fds[i] == fd) s->connection_fds[i] = -1;
    }
    pthread_mutex_unlock(&s->lock);
    close(fd);
}

static int write_all(int fd, const char *buf, size_t len) {
    while (len > 0) {
        ssize_t n = send(fd, buf, len, MSG_NOSIGNAL);
        if (n <= 0) return -1;
        buf += n;
        len -= (size_t) n;
    }
    return 0;
}

/* Connects to host:port; returns the socket, or the failure reason's code. */
static int connect_direct(const char *host, int port) {
    struct addrinfo hints, *list;
    char service_name[16];
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service_name, sizeof service_name, "%d", port);
    if (getaddrinfo(host, service_name, &hints, &list) != 0) return REASON_DNS_QUERY;
    int fd = -1;
    for (struct addrinfo *a = list; a && fd < 0; a = a->ai_next) {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd >= 0 && connect(fd, a->ai_addr, a->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(list);
    return fd >= 0 ? fd : REASON_SOCKET_CONNECT;
}

/* Passes bytes both ways until both sides have closed, or the service stops. */
static void relay(int a, int b) {
    char buf[16384];
    int peer[2] = {b, a};
    struct pollfd fds[2] = {{a, POLLIN, 0}, {b, POLLIN, 0}};
    while ((fds[0].fd >= 0 || fds[1].fd >= 0) && poll(fds, 2, -1) > 0) {
        for (int i = 0; i < 2; i++) {
            if (fds[i].fd < 0 || !fds[i].revents) continue;
            ssize_t n = recv(fds[i].fd, buf, sizeof buf, 0);
            if (n < 0 || (n > 0 && write_all(peer[i], buf, (size_t) n) != 0)) return;
            if (n == 0) {            /* this side has sent all: pass the end on */
                shutdown(peer[i], SHUT_WR);
                fds[i].fd = -1;      /* poll skips it from now on */
            }
        }
    }
}

/* Tells the listener of an event on c, through FpaProxyServiceImpl's static handler. */
static void report(JNIEnv *env, connection *c, jmethodID handler, int reason) {
    service *s = c->port->s;
    jstring dst = (*env)->NewStringUTF(env, c->dst);
    jstring type = (*env)->NewStringUTF(env, c->port->dst[0] ? "transparent" : "http");
    jstring id = (*env)->NewStringUTF(env, c->id);
    jobject info = (*env)->NewObject(env, s->info_class, s->info_init, dst, type, id, c->dst_port, c->port->local_port);
    if (handler == s->on_connected) (*env)->CallStaticVoidMethod(env, s->impl_class, handler, s->service_ref, info);
    else (*env)->CallStaticVoidMethod(env, s->impl_class, handler, s->service_ref, info, reason);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, info);
    (*env)->DeleteLocalRef(env, id);
    (*env)->DeleteLocalRef(env, type);
    (*env)->DeleteLocalRef(env, dst);
}

/* Reads host[:port] from text up to len into c; returns 0, or -1 when there is no host. */
static int parse_destination(connection *c, const char *text, size_t len, int default_port) {
    const char *end = text + len, *colon = NULL;
    if (len && text[0] == '[') {                  /* [v6 address]:port */
        const char *close_bracket = memchr(text, ']', len);
        if (!close_bracket) return -1;
        colon = close_bracket + 1 < end && close_bracket[1] == ':' ? close_bracket + 1 : NULL;
        snprintf(c->dst, sizeof c->dst, "%.*s", (int) (close_bracket - text - 1), text + 1);
    } else {
        colon = memchr(text, ':', len);
        snprintf(c->dst, sizeof c->dst, "%.*s", (int) ((colon ? colon : end) - text), text);
    }
    c->dst_port = colon ? atoi(colon + 1) : default_port;
    return c->dst[0] && c->dst_port > 0 && c->dst_port <= 65535 ? 0 : -1;
}

/*
 * Reads an HTTP proxy request's head from the client and takes its destination: CONNECT
 * host:port, or a request with an absolute http URI. Returns the bytes read, or -1.
 */
static ssize_t read_proxy_request(connection *c, char *head, int *is_connect) {
    size_t len = 0;
    head[0] = '\0';
    while (!strstr(head, "\r\n\r\n")) {
        ssize_t n = len < HEAD_SIZE - 1 ? recv(c->client, head + len, HEAD_SIZE - 1 - len, 0) : -1;
        if (n <= 0) return -1;
        len += (size_t) n;
        head[len] = '\0';
    }
    char *target = strchr(head, ' ');
    char *target_end = target ? strchr(target + 1, ' ') : NULL;
    if (!target_end) return -1;
    target++;
    *is_connect = strncmp(head, "CONNECT ", 8) == 0;
    if (*is_connect) return parse_destination(c, target, (size_t) (target_end - target), 443) ? -1 : (ssize_t) len;
    if (strncmp(target, "http://", 7) != 0) return -1;
    target += 7;
    char *path = memchr(target, '/', (size_t) (target_end - target));
    return parse_destination(c, target, (size_t) ((path ? path : target_end) - target), 80) ? -1 : (ssize_t) len;
}

static void *relay_connection(void *arg) {
    connection *c = arg;
    service *s = c->port->s;
    JavaVM *vm = s->vm;
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    char head[HEAD_SIZE];
    ssize_t head_len = 0;
    int is_connect = 0;
    if (c->port->dst[0]) {
        snprintf(c->dst, sizeof c->dst, "%s", c->port->dst);
        c->dst_port = c->port->dst_port;
    } else {
        head_len = read_proxy_request(c, head, &is_connect);
    }
    if (head_len >= 0) {
        report(env, c, s->on_connected, 0);
        int fd = connect_direct(c->dst, c->dst_port);
        if (fd < 0) {
            report(env, c, s->on_failed, fd);
        } else if (track(s, fd) != 0) {
            close(fd);
        } else {
            c->upstream = fd;
            report(env, c, s->on_fallback, REASON_NO_CHAIN);
            /* CONNECT: the client's bytes after the head are the tunnel's; a request goes on whole */
            static const char established[] = "HTTP/1.1 200 Connection Established\r\n\r\n";
            const char *rest = is_connect ? strstr(head, "\r\n\r\n") + 4 : head;
            int sent = (is_connect ? write_all(c->client, established, sizeof established - 1) : 0)
                       || write_all(fd, rest, (size_t) (head + head_len - rest));
            if (sent == 0) relay(c->client, fd);
        }
    }
    untrack(s, c->upstream);
    untrack(s, c->client);
    free(c);
    release_service(env, s);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* Accepts connections on a port until the service stops, each relayed on a thread of its own. */
static void *accept_connections(void *arg) {
    proxy_port *p = arg;
    service *s = p->s;
    for (;;) {
        int client = accept(p->fd, NULL, NULL);
        if (client < 0) {
            pthread_mutex_lock(&s->lock);
            int started = s->started;
            pthread_mutex_unlock(&s->lock);
            if (started) continue;
            return NULL;
        }
        connection *c = calloc(1, sizeof(connection));
        if (!c || track(s, client) != 0) {
            free(c);
            close(client);
            continue;
        }
        c->port = p;
        c->client = client;
        c->upstream = -1;
        pthread_mutex_lock(&s->lock);
        snprintf(c->id, sizeof c->id, "%lu", ++s->next_connection);
        s->refs++;
        pthread_mutex_unlock(&s->lock);
        pthread_t thread;
        if (pthread_create(&thread, NULL, relay_connection, c) == 0) {
            pthread_detach(thread);
        } else {
            untrack(s, client);
            free(c);
            pthread_mutex_lock(&s->lock);
            s->refs--;
            pthread_mutex_unlock(&s->lock);
        }
    }
}

/* Listens on a free port on 127.0.0.1 and starts accepting on it; returns the port, or -1. */
static int open_port(proxy_port *p) {
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return -1;
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    addr.sin_port = 0;
    socklen_t len = sizeof addr;
    p->fd = fd;
    if (bind(fd, (struct sockaddr *) &addr, sizeof addr) != 0 || listen(fd, 64) != 0
        || getsockname(fd, (struct sockaddr *) &addr, &len) != 0
        || pthread_create(&p->acceptor, NULL, accept_connections, p) != 0) {
        close(fd);
        p->fd = -1;
        return -1;
    }
    return p->local_port = ntohs(addr.sin_port);
}

/* Wakes the port's acceptor, waits for it to end, and frees the port. */
static void close_port(proxy_port *p) {
    if (p->fd < 0) return;
    shutdown(p->fd, SHUT_RDWR);
    pthread_join(p->acceptor, NULL);
    close(p->fd);
    p->fd = -1;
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

/* Stops accepting, ends the relays (they close their own sockets) and frees the ports. */
static void release_ports(service *s) {
    pthread_mutex_lock(&s->lock);
    s->started = 0;
    for (int i = 0; i < MAX_CONNECTIONS; i++) {
        if (s->connection_fds[i] >= 0) shutdown(s->connection_fds[i], SHUT_RDWR);
    }
    pthread_mutex_unlock(&s->lock);
    close_port(&s->http);
    s->http.local_port = 0;
    for (int i = 0; i < s->port_count; i++) close_port(&s->ports[i]);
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
    if (!s->service_ref) {
        jclass info_class = (*env)->FindClass(env, "io/agora/fpa/proxy/FpaProxyConnectionInfo");
        if (!info_class) return -1;
        (*env)->GetJavaVM(env, &s->vm);
        s->impl_class = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
        s->info_class = (*env)->NewGlobalRef(env, info_class);
        s->info_init = (*env)->GetMethodID(env, info_class, "<init>",
                                           "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;II)V");
        s->on_connected = (*env)->GetStaticMethodID(env, s->impl_class, "handleOnConnected",
                "(Ljava/lang/ref/WeakReference;Lio/agora/fpa/proxy/FpaProxyConnectionInfo;)V");
        s->on_failed = (*env)->GetStaticMethodID(env, s->impl_class, "handleOnConnectionFailed",
                "(Ljava/lang/ref/WeakReference;Lio/agora/fpa/proxy/FpaProxyConnectionInfo;I)V");
        s->on_fallback = (*env)->GetStaticMethodID(env, s->impl_class, "handleOnDisconnectedAndFallback",
                "(Ljava/lang/ref/WeakReference;Lio/agora/fpa/proxy/FpaProxyConnectionInfo;I)V");
        s->service_ref = (*env)->NewGlobalRef(env, weak_service);
    }
    s->started = 1;
    if (open_port(&s->http) < 0) {
        s->started = 0;
        return -1;
    }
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
    return s && s->started ? s->http.local_port : -1;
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
        proxy_port *p = &s->ports[i];
        if (p->chain_id == chain_id && p->dst_port == dst_port && strcmp(p->dst, host) == 0) return p->local_port;
    }
    if (s->port_count == MAX_PORTS) return -1;
    proxy_port *p = &s->ports[s->port_count];
    p->s = s;
    p->chain_id = chain_id;
    p->dst_port = dst_port;
    snprintf(p->dst, sizeof p->dst, "%s", host);
    if (open_port(p) < 0) return -1;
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
    (*env)->SetLongField(env, thiz, native_ptr_field(env, thiz), 0);
    release_service(env, s);
    return 0;
}
