/*
 * Stand-in for the native positioning engine "tracker" (libtracker.so) behind
 * com.ralberix.android.impl.Tracker and NativeMeasurement. Cells come as JSON:
 *   {"id":C, "floor-id":F, "bbox":[{"x","y"},{"x","y"}], "neighbours":[C..],
 *    "beacons":[{"deployment-id":D, "position":{"x","y","z"}}],
 *    "geofences":[{"id":G, "boundaries":[{"x","y"}..]}]}
 * A measurement's position is the centroid of the known beacons heard on the strongest floor,
 * each weighted by 1/d^2 with d from the log-distance model rssi = rssi-1m - path-loss * ln(d)
 * (set by configure("key=value"), the model JSON or an RSSI model), smoothed with the previous
 * position and snapped to the navigation path. Without beacons a GPS fix gives an outdoor
 * position; with neither, an active position is reported once more as exited.
 */
#include <jni.h>
#include <ctype.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct J { char type, *key, *str; double num; struct J *kid, *next; } J;

static void skip(const char **p) { while (**p == ' ' || **p == '\n' || **p == '\r' || **p == '\t') (*p)++; }

static char *jstr(const char **p) {
    const char *s = ++*p;
    while (**p && **p != '"') { if (**p == '\\' && (*p)[1]) (*p)++; (*p)++; }
    char *r = strndup(s, *p - s);
    if (**p) (*p)++;
    return r;
}

static J *jparse(const char **p) {
    skip(p);
    J *j = calloc(1, sizeof(J));
    char c = **p;
    if (c == '{' || c == '[') {
        J **tail = &j->kid;
        j->type = c == '{' ? 'o' : 'a';
        (*p)++;
        for (;;) {
            skip(p);
            if (!**p || **p == '}' || **p == ']') { if (**p) (*p)++; break; }
            if (**p == ',') { (*p)++; continue; }
            char *key = NULL;
            if (j->type == 'o') {
                if (**p != '"') break;
                key = jstr(p);
                skip(p);
                if (**p == ':') (*p)++;
            }
            *tail = jparse(p);
            (*tail)->key = key;
            tail = &(*tail)->next;
        }
    } else if (c == '"') {
        j->type = 's';
        j->str = jstr(p);
    } else {
        char *end;
        j->num = strtod(*p, &end);
        j->type = end != *p ? 'n' : 'z';
        if (end != *p) *p = end;
        else if (isalpha(**p)) while (isalpha(**p)) (*p)++;
        else if (**p) (*p)++;
    }
    return j;
}

static void jfree(J *j) {
    while (j) { J *n = j->next; jfree(j->kid); free(j->key); free(j->str); free(j); j = n; }
}

static J *jget(J *o, const char *key) {
    for (J *k = o ? o->kid : NULL; k; k = k->next) if (k->key && !strcmp(k->key, key)) return k;
    return NULL;
}

static double jnum(J *o, const char *key, double def) {
    J *v = jget(o, key);
    return v && v->type == 'n' ? v->num : def;
}

typedef struct { int dep; double x, y, z, a, n; } Anchor;
typedef struct { int id, npts; double *pts; } Fence;
typedef struct {
    long long id, floor, *next; int outdoor, hasBox, nAnchors, nFences, nNext;
    double box[4]; Anchor *anchors; Fence *fences;
} Cell;
typedef struct { long long cell; int dep, rssi, count; } Reading;
typedef struct {
    double a, n, magNorth, *path; long long floorHint, *asked; int nPath, nCells, nAsked;
    Cell **cells; int has, exited; long long floor; double x, y, z;
} Tracker;
typedef struct {
    int seq, steps, nReadings, gps; long long time; Reading *readings;
    double gx, gy, gsigma, gyro, magneto;
} Measurement;

static double gA = -40, gN = 20;
static struct { long long id; char *json; } *cache;
static int nCache;

static void *handle(JNIEnv *env, jobject o) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), "nativeHandle", "J");
    return (void *) (intptr_t) (*env)->GetLongField(env, o, f);
}
#define tracker(env, o) ((Tracker *) handle(env, o))
#define measurement(o) ((Measurement *) handle(env, o))

static void setHandle(JNIEnv *env, jobject o, void *h) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), "nativeHandle", "J");
    (*env)->SetLongField(env, o, f, (jlong) (intptr_t) h);
}

static Cell *findCell(Tracker *t, long long id) {
    for (int i = 0; i < t->nCells; i++) if (t->cells[i]->id == id) return t->cells[i];
    return NULL;
}

static const char *cached(long long id) {
    for (int i = 0; i < nCache; i++) if (cache[i].id == id) return cache[i].json;
    return NULL;
}

static void readPoint(J *p, double *xy) { xy[0] = jnum(p, "x", 0); xy[1] = jnum(p, "y", 0); }

/* Parses a cell and adds it (replacing one of the same id) and caches its JSON; 0 without an id. */
static int addCell(Tracker *t, const char *json, int outdoor) {
    const char *p = json;
    J *root = jparse(&p), *v;
    if (!jget(root, "id")) { jfree(root); return 0; }
    Cell *c = calloc(1, sizeof(Cell));
    c->id = (long long) jnum(root, "id", 0);
    c->floor = (long long) jnum(root, "floor-id", -1);
    c->outdoor = outdoor;
    if ((v = jget(root, "bbox")) && v->kid && v->kid->next) {
        c->hasBox = 1;
        readPoint(v->kid, c->box);
        readPoint(v->kid->next, c->box + 2);
    }
    if ((v = jget(root, "neighbours"))) for (J *k = v->kid; k; k = k->next) {
        c->next = realloc(c->next, sizeof(long long) * (c->nNext + 1));
        c->next[c->nNext++] = (long long) k->num;
    }
    if ((v = jget(root, "beacons"))) for (J *k = v->kid; k; k = k->next) {
        J *pos = jget(k, "position");
        c->anchors = realloc(c->anchors, sizeof(Anchor) * (c->nAnchors + 1));
        c->anchors[c->nAnchors++] = (Anchor) {(int) jnum(k, "deployment-id", 0), jnum(pos, "x", 0),
                jnum(pos, "y", 0), jnum(pos, "z", 0), t->a, t->n};
    }
    if ((v = jget(root, "geofences"))) for (J *k = v->kid; k; k = k->next) {
        Fence f = {(int) jnum(k, "id", 0), 0, NULL};
        J *b = jget(k, "boundaries");
        for (J *q = b ? b->kid : NULL; q; q = q->next) {
            f.pts = realloc(f.pts, sizeof(double) * 2 * (f.npts + 1));
            readPoint(q, f.pts + 2 * f.npts++);
        }
        c->fences = realloc(c->fences, sizeof(Fence) * (c->nFences + 1));
        c->fences[c->nFences++] = f;
    }
    jfree(root);
    Cell *old = findCell(t, c->id);
    if (old) {
        for (int i = 0; i < t->nCells; i++) if (t->cells[i] == old) t->cells[i] = c;
        for (int i = 0; i < old->nFences; i++) free(old->fences[i].pts);
        free(old->anchors); free(old->fences); free(old->next); free(old);
    } else {
        t->cells = realloc(t->cells, sizeof(Cell *) * (t->nCells + 1));
        t->cells[t->nCells++] = c;
    }
    if (!cached(c->id)) {
        cache = realloc(cache, sizeof(*cache) * (nCache + 1));
        cache[nCache].id = c->id;
        cache[nCache++].json = strdup(json);
    }
    return 1;
}

static int addJson(JNIEnv *env, Tracker *t, jstring s, int outdoor) {
    if (!s) return 0;
    const char *json = (*env)->GetStringUTFChars(env, s, NULL);
    int r = addCell(t, json, outdoor);
    (*env)->ReleaseStringUTFChars(env, s, json);
    return r;
}

static int addCached(Tracker *t, long long id, int outdoor) {
    const char *json = cached(id);
    return json && addCell(t, json, outdoor);
}

/* Reads "rssi-1m" and "path-loss" from a JSON object into *a and *n. */
static void readModel(JNIEnv *env, jstring s, double *a, double *n) {
    if (!s) return;
    const char *json = (*env)->GetStringUTFChars(env, s, NULL), *p = json;
    J *root = jparse(&p);
    *a = jnum(root, "rssi-1m", *a);
    *n = jnum(root, "path-loss", *n);
    jfree(root);
    (*env)->ReleaseStringUTFChars(env, s, json);
}

#define TRACKER(name) Java_com_ralberix_android_impl_Tracker_##name
#define MEASUREMENT(name) Java_com_ralberix_android_impl_NativeMeasurement_##name

JNIEXPORT jstring JNICALL TRACKER(getEngineVersion)(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "1.0-centroid");
}

JNIEXPORT void JNICALL TRACKER(configure)(JNIEnv *env, jclass c, jstring token) {
    if (!token) { gA = -40; gN = 20; return; }
    const char *s = (*env)->GetStringUTFChars(env, token, NULL);
    sscanf(s, "rssi-1m=%lf", &gA);
    sscanf(s, "path-loss=%lf", &gN);
    (*env)->ReleaseStringUTFChars(env, token, s);
}

JNIEXPORT void JNICALL TRACKER(initialize)(JNIEnv *env, jobject o, jstring modelJson) {
    Tracker *t = calloc(1, sizeof(Tracker));
    t->a = gA;
    t->n = gN;
    t->floorHint = -1;
    readModel(env, modelJson, &t->a, &t->n);
    setHandle(env, o, t);
}

JNIEXPORT void JNICALL TRACKER(setFloorIdHint)(JNIEnv *env, jobject o, jlong floorId) { tracker(env, o)->floorHint = floorId; }

JNIEXPORT void JNICALL TRACKER(setMagneticNorth)(JNIEnv *env, jobject o, jdouble north) { tracker(env, o)->magNorth = north; }

JNIEXPORT void JNICALL TRACKER(setNavigationPath)(JNIEnv *env, jobject o, jdoubleArray x, jdoubleArray y, jdoubleArray z) {
    Tracker *t = tracker(env, o);
    int n = (*env)->GetArrayLength(env, x);
    t->path = realloc(t->path, sizeof(double) * 3 * (n ? n : 1));
    t->nPath = n;
    (*env)->GetDoubleArrayRegion(env, x, 0, n, t->path);
    (*env)->GetDoubleArrayRegion(env, y, 0, n, t->path + n);
    (*env)->GetDoubleArrayRegion(env, z, 0, n, t->path + 2 * n);
}

/* Moves (x, y) to the nearest point of the path's segments on this floor, if it has any. */
static void snapToPath(Tracker *t, long long floor, double *x, double *y) {
    double best = INFINITY, bx = *x, by = *y, *px = t->path, *py = px + t->nPath, *pf = py + t->nPath;
    for (int i = 0; i + 1 < t->nPath; i++) {
        if ((long long) pf[i] != floor || (long long) pf[i + 1] != floor) continue;
        double dx = px[i + 1] - px[i], dy = py[i + 1] - py[i], len = dx * dx + dy * dy;
        double u = len > 0 ? ((*x - px[i]) * dx + (*y - py[i]) * dy) / len : 0;
        u = u < 0 ? 0 : u > 1 ? 1 : u;
        double qx = px[i] + u * dx, qy = py[i] + u * dy, d = hypot(*x - qx, *y - qy);
        if (d < best) { best = d; bx = qx; by = qy; }
    }
    *x = bx;
    *y = by;
}

JNIEXPORT void JNICALL TRACKER(process)(JNIEnv *env, jobject o, jobject measurement) {
    Tracker *t = tracker(env, o);
    Measurement *m = measurement(measurement);
    int k = 0;
    Anchor **hit = malloc(sizeof(Anchor *) * (m->nReadings + 1));
    long long *floors = malloc(sizeof(long long) * (m->nReadings + 1));
    double *w = malloc(sizeof(double) * (m->nReadings + 1));
    for (int i = 0; i < m->nReadings; i++) {
        Cell *c = findCell(t, m->readings[i].cell);
        for (int j = 0; c && j < c->nAnchors; j++) if (c->anchors[j].dep == m->readings[i].dep) {
            Anchor *a = &c->anchors[j];
            double d = exp((a->a - m->readings[i].rssi) / a->n);
            hit[k] = a;
            floors[k] = c->floor;
            w[k++] = (m->readings[i].count > 0 ? m->readings[i].count : 1) / (d * d);
            break;
        }
    }
    long long floor = t->floorHint;
    double best = 0;
    for (int i = 0; i < k; i++) {
        double sum = 0;
        for (int j = 0; j < k; j++) if (floors[j] == floors[i]) sum += w[j];
        if (sum > best) { best = sum; floor = floors[i]; }
    }
    double sw = 0, x = 0, y = 0, z = 0, vx = 0, vy = 0;
    int used = 0;
    for (int i = 0; i < k; i++) if (floors[i] == floor) { sw += w[i]; x += w[i] * hit[i]->x; y += w[i] * hit[i]->y; z += w[i] * hit[i]->z; used++; }
    int outdoor = 0, state = 1;
    double sdX, sdY;
    if (used) {
        x /= sw; y /= sw; z /= sw;
        for (int i = 0; i < k; i++) if (floors[i] == floor) {
            vx += w[i] * (hit[i]->x - x) * (hit[i]->x - x);
            vy += w[i] * (hit[i]->y - y) * (hit[i]->y - y);
        }
        if (t->has && t->floor == floor) { x = (x + t->x) / 2; y = (y + t->y) / 2; }
        snapToPath(t, floor, &x, &y);
        sdX = sqrt(vx / sw + 1);
        sdY = sqrt(vy / sw + 1);
        t->has = 1; t->exited = 0; t->floor = floor; t->x = x; t->y = y; t->z = z;
    } else if (m->gps) {
        outdoor = 1; x = m->gx; y = m->gy; sdX = sdY = m->gsigma;
    } else if (t->has && !t->exited) {
        state = 2; t->exited = 1; floor = t->floor; x = t->x; y = t->y; z = t->z; sdX = sdY = 0;
    } else {
        state = -1;
    }
    free(hit); free(floors); free(w);
    if (state < 0) return;
    jmethodID cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), "savePosition", "(JZJDDDDDDDDDI)V");
    double bearing = !isnan(m->gyro) ? m->gyro : m->magneto, compass = m->magneto + t->magNorth;
    (*env)->CallVoidMethod(env, o, cb, (jlong) m->time, (jboolean) outdoor, (jlong) floor, x, y, z, sdX, sdY,
            0.0, bearing, compass, used / (used + 1.0), state);
}

JNIEXPORT jboolean JNICALL TRACKER(addOutdoorCell)(JNIEnv *env, jobject o, jfloat lat, jfloat lon, jlong id, jstring json) {
    return addJson(env, tracker(env, o), json, 1);
}

JNIEXPORT jboolean JNICALL TRACKER(addOutdoorCellCached)(JNIEnv *env, jobject o, jfloat lat, jfloat lon, jlong id) {
    return addCached(tracker(env, o), id, 1);
}

JNIEXPORT jboolean JNICALL TRACKER(addCell)(JNIEnv *env, jobject o, jstring json, jlong venue, jint dep, jdouble rssi) {
    return addJson(env, tracker(env, o), json, 0);
}

JNIEXPORT jboolean JNICALL TRACKER(addCellCached)(JNIEnv *env, jobject o, jlong id, jlong venue, jint dep, jdouble rssi) {
    return addCached(tracker(env, o), id, 0);
}

/* A neighbour of a loaded cell that is not loaded yet, each asked for once; -1 for none. */
JNIEXPORT jlong JNICALL TRACKER(cellWanted)(JNIEnv *env, jobject o) {
    Tracker *t = tracker(env, o);
    for (int i = 0; i < t->nCells; i++) for (int j = 0; j < t->cells[i]->nNext; j++) {
        long long id = t->cells[i]->next[j];
        int asked = findCell(t, id) != NULL;
        for (int a = 0; a < t->nAsked && !asked; a++) asked = t->asked[a] == id;
        if (asked) continue;
        t->asked = realloc(t->asked, sizeof(long long) * (t->nAsked + 1));
        t->asked[t->nAsked++] = id;
        return id;
    }
    return -1;
}

JNIEXPORT jboolean JNICALL TRACKER(addCellCachedWanted)(JNIEnv *env, jobject o, jlong id) { return addCached(tracker(env, o), id, 0); }

JNIEXPORT jboolean JNICALL TRACKER(addCellWanted)(JNIEnv *env, jobject o, jstring json) { return addJson(env, tracker(env, o), json, 0); }

JNIEXPORT jboolean JNICALL TRACKER(haveOutdoorCell)(JNIEnv *env, jobject o, jdouble x, jdouble y) {
    Tracker *t = tracker(env, o);
    for (int i = 0; i < t->nCells; i++) {
        double *b = t->cells[i]->box;
        if (t->cells[i]->outdoor && t->cells[i]->hasBox && x >= b[0] && x < b[2] && y >= b[1] && y < b[3]) return 1;
    }
    return 0;
}

JNIEXPORT jboolean JNICALL TRACKER(haveCell)(JNIEnv *env, jobject o, jlong id) { return findCell(tracker(env, o), id) != NULL; }

JNIEXPORT jboolean JNICALL TRACKER(haveCellCached)(JNIEnv *env, jobject o, jlong id) { return cached(id) != NULL; }

JNIEXPORT jboolean JNICALL TRACKER(canPosition)(JNIEnv *env, jobject o) {
    Tracker *t = tracker(env, o);
    for (int i = 0; i < t->nCells; i++) if (t->cells[i]->nAnchors) return 1;
    return 0;
}

/* After a pause of a minute or more the last position no longer smooths the next one. */
JNIEXPORT void JNICALL TRACKER(handleTimeLapse)(JNIEnv *env, jobject o, jlong seconds) {
    if (seconds >= 60) tracker(env, o)->has = 0;
}

/* Ids of the geofences of the position's floor that hold the last indoor position. */
JNIEXPORT jintArray JNICALL TRACKER(getCurrentGeofences)(JNIEnv *env, jobject o, jboolean geofences) {
    Tracker *t = tracker(env, o);
    int n = 0, cap = 0, *ids = NULL;
    for (int i = 0; t->has && !t->exited && i < t->nCells; i++) {
        Cell *c = t->cells[i];
        for (int f = 0; c->floor == t->floor && f < c->nFences; f++) {
            double *p = c->fences[f].pts;
            int in = 0, np = c->fences[f].npts;
            for (int a = 0, b = np - 1; a < np; b = a++) {
                if ((p[2 * a + 1] > t->y) != (p[2 * b + 1] > t->y) &&
                        t->x < (p[2 * b] - p[2 * a]) * (t->y - p[2 * a + 1]) / (p[2 * b + 1] - p[2 * a + 1]) + p[2 * a]) in = !in;
            }
            if (!in) continue;
            if (n == cap) ids = realloc(ids, sizeof(int) * (cap = cap * 2 + 4));
            ids[n++] = c->fences[f].id;
        }
    }
    jintArray r = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, r, 0, n, ids);
    free(ids);
    return r;
}

/* The model applies to the beacons of anchorsCell. */
JNIEXPORT void JNICALL TRACKER(addRssiModel)(JNIEnv *env, jobject o, jlong zonesCell, jlong anchorsCell, jstring json) {
    Cell *c = findCell(tracker(env, o), anchorsCell);
    for (int i = 0; c && i < c->nAnchors; i++) readModel(env, json, &c->anchors[i].a, &c->anchors[i].n);
}

JNIEXPORT void JNICALL MEASUREMENT(initialize)(JNIEnv *env, jobject o, jobject t) {
    Measurement *m = calloc(1, sizeof(Measurement));
    m->gyro = m->magneto = NAN;
    setHandle(env, o, m);
}

JNIEXPORT void JNICALL MEASUREMENT(reset)(JNIEnv *env, jobject o, jint seq, jlong time) {
    Measurement *m = measurement(o);
    m->seq = seq; m->time = time; m->nReadings = 0; m->gps = 0; m->steps = 0;
    m->gyro = m->magneto = NAN;
}

JNIEXPORT void JNICALL MEASUREMENT(addRssi)(JNIEnv *env, jobject o, jlong cell, jint dep, jint rssi, jint count) {
    Measurement *m = measurement(o);
    m->readings = realloc(m->readings, sizeof(Reading) * (m->nReadings + 1));
    m->readings[m->nReadings++] = (Reading) {cell, dep, rssi, count};
}

JNIEXPORT void JNICALL MEASUREMENT(setPositionFromGps)(JNIEnv *env, jobject o, jdouble x, jdouble y, jdouble sigma) {
    Measurement *m = measurement(o);
    m->gps = 1; m->gx = x; m->gy = y; m->gsigma = sigma;
}

JNIEXPORT void JNICALL MEASUREMENT(setGyroHeading)(JNIEnv *env, jobject o, jdouble h) { measurement(o)->gyro = h; }

JNIEXPORT void JNICALL MEASUREMENT(setMagnetoHeading)(JNIEnv *env, jobject o, jdouble h) { measurement(o)->magneto = h; }

JNIEXPORT void JNICALL MEASUREMENT(setSteps)(JNIEnv *env, jobject o, jint steps) { measurement(o)->steps = steps; }

JNIEXPORT jstring JNICALL MEASUREMENT(doToString)(JNIEnv *env, jobject o) {
    Measurement *m = measurement(o);
    size_t cap = 160 + 48 * (size_t) m->nReadings;
    char *s = malloc(cap);
    int n = snprintf(s, cap, "Measurement %d at %lld: steps %d, gyro %g, magneto %g", m->seq, m->time, m->steps, m->gyro, m->magneto);
    if (m->gps) n += snprintf(s + n, cap - n, ", gps (%g, %g) +-%g", m->gx, m->gy, m->gsigma);
    for (int i = 0; i < m->nReadings; i++) {
        n += snprintf(s + n, cap - n, ", %lld/%d: %d x%d", m->readings[i].cell, m->readings[i].dep, m->readings[i].rssi, m->readings[i].count);
    }
    jstring r = (*env)->NewStringUTF(env, s);
    free(s);
    return r;
}
