/*
 * Stand-in for libCinema, the native slideshow movie engine that
 * com.obnevex.cinema.moviemaker.VZMovieMaker loads. The real engine lays out, renders and encodes
 * the movie; that is not rebuilt. This plain stand-in lets the Java side run:
 * - it keeps what the setters hand it (data files, aspect ratio, duration, titles, theme, music,
 *   media, locations) and returns it from the getters;
 * - the lists come from the data files that setParameterNative names (the raw vizmato_slideshow
 *   and the themes' *_facts and *_plot_rules, JSON): movieDimensionList, movieDurationList and
 *   themesList from vizmato_slideshow, a theme's vizMusicList from its facts file (with the music
 *   locations handed to updateVizMusicPathNative), the clip durations (microseconds) from the
 *   "clipDurations" of its plot rules;
 * - makeMovieNative calls back into Java as the engine does: onStarted, loadBitmap and
 *   getBlurredImage for the pictures it reads, onProgress; it encodes no movie, so the export ends
 *   with onCompletion(ERROR_VIDEO, -3).
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ERROR_VIDEO (-3)
#define THEMES 5
#define MAX_MUSIC 64

/* Theme identifier and the VZSlideshowDatabase fields of its facts and plot rules. */
static const char *const THEME_FILES[THEMES][3] = {
    {"Happy", "mHappyFactsDB", "mHappyPlotRulesDB"},
    {"Basic", "mClassicFactsDB", "mClassicPlotRulesDB"},
    {"Romance", "mRomanceFactsDB", "mRomancePlotRulesDB"},
    {"Party", "mPartyFactsDB", "mPartyPlotRulesDB"},
    {"Holiday", "mHolidayFactsDB", "mHolidayPlotRulesDB"},
};

static char *slideshowFile, *factsFiles[THEMES], *plotRulesFiles[THEMES], *themeLocations[THEMES];
static char *aspectRatio, *duration, *introTitle, *outroTitle, *outroLogo, *movieLocation;
static char *theme, *backgroundMusic;
static int useThemeMusic;
static jobject *media, music;
static int mediaCount;
static jlong clipDurations[3];
static volatile int cancelled;

/* Music locations by theme and music identifier. */
static struct { char *theme, *music, *location; } musicLocations[MAX_MUSIC];

/* ---- strings ---- */

static char *copy_string(JNIEnv *env, jstring s)
{
    const char *chars;
    char *copy;

    if (s == NULL)
        return NULL;
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL)
        return NULL;
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void keep(char **slot, char *value)
{
    free(*slot);
    *slot = value;
}

static char *string_field(JNIEnv *env, jobject obj, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID id = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
    jstring s;
    char *copy;

    (*env)->DeleteLocalRef(env, cls);
    if (id == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    s = (*env)->GetObjectField(env, obj, id);
    copy = copy_string(env, s);
    (*env)->DeleteLocalRef(env, s);
    return copy;
}

static int theme_index(const char *id)
{
    int i;

    for (i = 0; id != NULL && i < THEMES; i++)
        if (strcmp(id, THEME_FILES[i][0]) == 0)
            return i;
    return -1;
}

static char *read_file(const char *path)
{
    FILE *f = path ? fopen(path, "rb") : NULL;
    char *text = NULL;
    long size;

    if (f == NULL)
        return NULL;
    if (fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
            && (text = malloc(size + 1)) != NULL) {
        size = (long) fread(text, 1, size, f);
        text[size] = 0;
    }
    fclose(f);
    return text;
}

/* ---- a small JSON reader: enough to find a member and walk an array ---- */

static const char *ws(const char *p)
{
    while (*p == ' ' || *p == '\n' || *p == '\r' || *p == '\t')
        p++;
    return p;
}

/* The character after the value that starts at p, or NULL if the value is cut short. */
static const char *skip_value(const char *p)
{
    int depth = 0;

    if (*p == '"') {
        for (p++; *p && *p != '"'; p++)
            if (*p == '\\' && p[1])
                p++;
        return *p ? p + 1 : NULL;
    }
    if (*p != '{' && *p != '[') {
        while (*p && !strchr(",}] \t\r\n", *p))
            p++;
        return p;
    }
    for (; *p; p++) {
        if (*p == '"') {
            p = skip_value(p);
            if (p == NULL)
                return NULL;
            p--;
        } else if (*p == '{' || *p == '[') {
            depth++;
        } else if ((*p == '}' || *p == ']') && --depth == 0) {
            return p + 1;
        }
    }
    return NULL;
}

/* The value of member `key` of the object at p, or NULL. */
static const char *member(const char *p, const char *key)
{
    size_t n = strlen(key);

    p = ws(p);
    if (*p != '{')
        return NULL;
    p = ws(p + 1);
    while (*p == '"') {
        const char *name = p + 1, *end = skip_value(p);

        if (end == NULL)
            return NULL;
        p = ws(end);
        if (*p != ':')
            return NULL;
        p = ws(p + 1);
        if ((size_t) (end - 1 - name) == n && strncmp(name, key, n) == 0)
            return p;
        p = skip_value(p);
        if (p == NULL)
            return NULL;
        p = ws(p);
        if (*p == ',')
            p = ws(p + 1);
    }
    return NULL;
}

/* Whether the JSON string at v is s. */
static int json_equals(const char *v, const char *s)
{
    size_t n = strlen(s);

    return v != NULL && *v == '"' && strncmp(v + 1, s, n) == 0 && v[n + 1] == '"';
}

typedef struct {
    char *s;
    size_t len, cap;
} Text;

static void put(Text *t, const char *s, size_t n)
{
    if (t->len + n + 1 > t->cap) {
        size_t cap = (t->len + n + 1) * 2;
        char *grown = realloc(t->s, cap);

        if (grown == NULL)
            return;
        t->s = grown;
        t->cap = cap;
    }
    memcpy(t->s + t->len, s, n);
    t->len += n;
    t->s[t->len] = 0;
}

static void put_string(Text *t, const char *s)
{
    char escaped[8];

    put(t, "\"", 1);
    for (; *s; s++) {
        if (*s == '"' || *s == '\\') {
            escaped[0] = '\\';
            escaped[1] = *s;
            put(t, escaped, 2);
        } else if ((unsigned char) *s < 0x20) {
            snprintf(escaped, sizeof(escaped), "\\u%04x", (unsigned char) *s);
            put(t, escaped, 6);
        } else {
            put(t, s, 1);
        }
    }
    put(t, "\"", 1);
}

static const char *music_location(const char *themeId, const char *musicValue)
{
    int i;

    for (i = 0; i < MAX_MUSIC && musicLocations[i].theme != NULL; i++)
        if (strcmp(musicLocations[i].theme, themeId) == 0
                && json_equals(musicValue, musicLocations[i].music))
            return musicLocations[i].location;
    return NULL;
}

/* {"key":[...]} with the array that `key` holds in the file, or {} when it holds none. When a theme
 * is given, the list is its music, and each track's locationInDevice is the one last handed in. */
static jstring list(JNIEnv *env, const char *file, const char *key, const char *themeId)
{
    char *text = read_file(file);
    const char *v = text ? member(text, key) : NULL;
    const char *end = (v != NULL && *v == '[') ? skip_value(v) : NULL;
    Text out = {NULL, 0, 0};
    jstring result;

    if (end == NULL) {
        put(&out, "{}", 2);
    } else {
        const char *from = v, *p = ws(v + 1);

        put(&out, "{", 1);
        put_string(&out, key);
        put(&out, ":", 1);
        while (themeId != NULL && *p == '{') {
            const char *next = skip_value(p), *location = member(p, "locationInDevice");
            const char *newLocation = music_location(themeId, member(p, "identifier"));

            if (next == NULL)
                break;
            if (newLocation != NULL && location != NULL) {
                put(&out, from, location - from);
                put_string(&out, newLocation);
                from = skip_value(location);
            }
            p = ws(next);
            if (*p == ',')
                p = ws(p + 1);
        }
        put(&out, from, end - from);
        put(&out, "}", 1);
    }
    result = (*env)->NewStringUTF(env, out.s ? out.s : "{}");
    free(out.s);
    free(text);
    return result;
}

/* The identifier of the first entry of the list `key` in the file, or NULL. */
static char *first_identifier(const char *file, const char *key)
{
    char *text = read_file(file), *id = NULL;
    const char *v = text ? member(text, key) : NULL;

    if (v != NULL && *v == '[')
        v = member(v + 1, "identifier");
    if (v != NULL && *v == '"') {
        const char *end = skip_value(v);

        if (end != NULL)
            id = strndup(v + 1, end - v - 2);
    }
    free(text);
    return id;
}

/* ---- media ---- */

static void drop_media(JNIEnv *env)
{
    int i;

    for (i = 0; i < mediaCount; i++)
        if (media[i] != NULL)
            (*env)->DeleteGlobalRef(env, media[i]);
    mediaCount = 0;
    if (music != NULL)
        (*env)->DeleteGlobalRef(env, music);
    music = NULL;
}

/* The picture of a media description: its preview, or the original when there is none. */
static char *picture(JNIEnv *env, jobject description)
{
    char *path;

    if (description == NULL)
        return NULL;
    path = string_field(env, description, "mPreviewLocation");
    return path != NULL ? path : string_field(env, description, "mLocation");
}

static jobject intro_media(JNIEnv *env)
{
    jobject first = NULL;
    int i;

    for (i = 0; i < mediaCount; i++) {
        jclass cls;
        jfieldID favourite;
        jboolean isFavourite;

        if (media[i] == NULL)
            continue;
        if (first == NULL)
            first = media[i];
        cls = (*env)->GetObjectClass(env, media[i]);
        favourite = (*env)->GetFieldID(env, cls, "mIsFavorite", "Z");
        (*env)->DeleteLocalRef(env, cls);
        if (favourite == NULL) {
            (*env)->ExceptionClear(env);
            continue;
        }
        isFavourite = (*env)->GetBooleanField(env, media[i], favourite);
        if (isFavourite)
            return media[i];
    }
    return first;
}

static jstring path_string(JNIEnv *env, char *path)
{
    jstring s = path != NULL ? (*env)->NewStringUTF(env, path) : NULL;

    free(path);
    return s;
}

/* Reads one picture through the Java helpers, as the renderer does: the picture itself, and when
 * `blurred`, a blurred copy for the background. */
static void read_picture(JNIEnv *env, jobject maker, jobject description, int blurred)
{
    jclass cls = (*env)->GetObjectClass(env, maker);
    jmethodID load = (*env)->GetStaticMethodID(env, cls, "loadBitmap",
            "(Ljava/lang/String;)Landroid/graphics/Bitmap;");
    jmethodID blur = (*env)->GetMethodID(env, cls, "getBlurredImage",
            "(Ljava/lang/String;F)Ljava/lang/Object;");
    jstring path = path_string(env, picture(env, description));
    jobject bitmap;

    if (load != NULL && blur != NULL && path != NULL) {
        bitmap = (*env)->CallStaticObjectMethod(env, cls, load, path);
        (*env)->DeleteLocalRef(env, bitmap);
        if (blurred && !(*env)->ExceptionCheck(env)) {
            bitmap = (*env)->CallObjectMethod(env, maker, blur, path, 0.25f);
            (*env)->DeleteLocalRef(env, bitmap);
        }
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, path);
    (*env)->DeleteLocalRef(env, cls);
}

/* ---- the natives of VZMovieMaker ---- */

JNIEXPORT void JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_setParameterNative(JNIEnv *env, jobject thiz,
        jobject database, jobject cmt)
{
    int i;

    if (database == NULL)
        return;
    keep(&slideshowFile, string_field(env, database, "mSlideShowDB"));
    for (i = 0; i < THEMES; i++) {
        keep(&factsFiles[i], string_field(env, database, THEME_FILES[i][1]));
        keep(&plotRulesFiles[i], string_field(env, database, THEME_FILES[i][2]));
    }
}

JNIEXPORT void JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_setAspectRatioNative(JNIEnv *env, jobject thiz,
        jstring ar)
{
    keep(&aspectRatio, copy_string(env, ar));
}

JNIEXPORT jstring JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_getAspectRatioNative(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, aspectRatio ? aspectRatio : "");
}

JNIEXPORT jstring JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_getDurationNative(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, duration ? duration : "");
}

JNIEXPORT void JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_setIntroTitleNative(JNIEnv *env, jobject thiz,
        jstring title)
{
    keep(&introTitle, copy_string(env, title));
}

JNIEXPORT void JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_setOutroTitleNative(JNIEnv *env, jobject thiz,
        jstring title)
{
    keep(&outroTitle, copy_string(env, title));
}

JNIEXPORT void JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_setOutroLogoNative(JNIEnv *env, jobject thiz,
        jstring logo)
{
    keep(&outroLogo, copy_string(env, logo));
}

JNIEXPORT void JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_setDurationNative(JNIEnv *env, jobject thiz,
        jstring value)
{
    keep(&duration, copy_string(env, value));
}

JNIEXPORT void JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_setThemeNative(JNIEnv *env, jobject thiz,
        jstring selectedTheme, jstring bgMusicName, jboolean themeMusic)
{
    keep(&theme, copy_string(env, selectedTheme));
    keep(&backgroundMusic, copy_string(env, bgMusicName));
    useThemeMusic = themeMusic;
}

/* Media are kept by their mIndex; the Java side sends them in order from 0, so index 0 starts a
 * new list. Music (type 2) is kept apart. */
JNIEXPORT void JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_setMediaNative(JNIEnv *env, jobject thiz,
        jobject description, jint mediaType)
{
    jclass cls;
    jfieldID indexField;
    jint index;

    if (description == NULL)
        return;
    if (mediaType == 2) {
        if (music != NULL)
            (*env)->DeleteGlobalRef(env, music);
        music = (*env)->NewGlobalRef(env, description);
        return;
    }
    cls = (*env)->GetObjectClass(env, description);
    indexField = (*env)->GetFieldID(env, cls, "mIndex", "I");
    (*env)->DeleteLocalRef(env, cls);
    if (indexField == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    index = (*env)->GetIntField(env, description, indexField);
    if (index < 0)
        return;
    if (index == 0) {
        jobject keptMusic = music;

        music = NULL;
        drop_media(env);
        music = keptMusic;
    }
    if (index >= mediaCount) {
        jobject *grown = realloc(media, sizeof(jobject) * (index + 1));

        if (grown == NULL)
            return;
        media = grown;
        while (mediaCount <= index)
            media[mediaCount++] = NULL;
    }
    if (media[index] != NULL)
        (*env)->DeleteGlobalRef(env, media[index]);
    media[index] = (*env)->NewGlobalRef(env, description);
}

/* The stand-in reports no crashes, so it keeps no crash-report context. */
JNIEXPORT void JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_createNativeCrashlyticsContext(JNIEnv *env,
        jobject thiz)
{
}

JNIEXPORT jstring JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_getSupportedDimensionListNative(JNIEnv *env,
        jobject thiz)
{
    return list(env, slideshowFile, "movieDimensionList", NULL);
}

JNIEXPORT jstring JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_getSupportedDurationListNative(JNIEnv *env,
        jobject thiz)
{
    return list(env, slideshowFile, "movieDurationList", NULL);
}

JNIEXPORT jstring JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_getThemesListNative(JNIEnv *env, jobject thiz)
{
    return list(env, slideshowFile, "themesList", NULL);
}

JNIEXPORT jstring JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_getVizMusicListNative(JNIEnv *env, jobject thiz,
        jstring themeId)
{
    char *id = copy_string(env, themeId);
    int t = theme_index(id);
    jstring result = list(env, t < 0 ? NULL : factsFiles[t], "vizMusicList", id);

    free(id);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_getIntroMediaNative(JNIEnv *env, jobject thiz)
{
    return path_string(env, picture(env, intro_media(env)));
}

JNIEXPORT jstring JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_getOutroMediaNative(JNIEnv *env, jobject thiz)
{
    int i = mediaCount - 1;

    while (i >= 0 && media[i] == NULL)
        i--;
    return path_string(env, i < 0 ? NULL : picture(env, media[i]));
}

JNIEXPORT jint JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_makeMovieNative(JNIEnv *env, jobject thiz,
        jobject callback, jobject introImg, jobject outroImg)
{
    jclass cls;
    jmethodID onStarted, onProgress, onCompletion;
    int i, total = mediaCount + 2;

    cancelled = 0;
    if (callback == NULL || movieLocation == NULL || theme == NULL || mediaCount == 0)
        return -1;
    cls = (*env)->GetObjectClass(env, callback);
    onStarted = (*env)->GetMethodID(env, cls, "onStarted", "()V");
    onProgress = (*env)->GetMethodID(env, cls, "onProgress", "(F)V");
    onCompletion = (*env)->GetMethodID(env, cls, "onCompletion", "(I)V");
    (*env)->DeleteLocalRef(env, cls);
    if (onStarted == NULL || onProgress == NULL || onCompletion == NULL) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    (*env)->CallVoidMethod(env, callback, onStarted);
    /* Reading the pictures is the first half of the work; the encoding half is not there. */
    for (i = 0; i < total && !cancelled && !(*env)->ExceptionCheck(env); i++) {
        if (i == 0)
            read_picture(env, thiz, introImg, 0);
        else if (i == total - 1)
            read_picture(env, thiz, outroImg, 0);
        else if (media[i - 1] != NULL)
            read_picture(env, thiz, media[i - 1], 1);
        (*env)->CallVoidMethod(env, callback, onProgress, 50.0f * (i + 1) / total);
    }
    if (!cancelled && !(*env)->ExceptionCheck(env))
        (*env)->CallVoidMethod(env, callback, onCompletion, ERROR_VIDEO);
    return 0;
}

JNIEXPORT void JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_cancelMakeMovieNative(JNIEnv *env, jobject thiz)
{
    cancelled = 1;
}

/* Drops the media; the stand-in writes no files of its own, so there are none to delete. */
JNIEXPORT void JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_cleanUpNative(JNIEnv *env, jobject thiz,
        jboolean deleteFiles)
{
    drop_media(env);
}

/* Needs a known theme, media and the theme's clip durations; the aspect ratio and duration not
 * yet handed in become the first of their lists. */
JNIEXPORT jint JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_prepareMovieNative(JNIEnv *env, jobject thiz,
        jboolean noBgMusic)
{
    int t = theme_index(theme), i;
    char *rules;
    const char *v;

    if (t < 0 || mediaCount == 0)
        return -1;
    rules = read_file(plotRulesFiles[t]);
    v = rules ? member(rules, "clipDurations") : NULL;
    for (i = 0; i < 3; i++)
        clipDurations[i] = 0;
    if (v != NULL && *v == '[') {
        v = ws(v + 1);
        for (i = 0; i < 3 && *v >= '0' && *v <= '9'; i++) {
            char *end;

            clipDurations[i] = strtoll(v, &end, 10);
            v = ws(end);
            if (*v == ',')
                v = ws(v + 1);
        }
    }
    free(rules);
    if (clipDurations[0] <= 0)
        return -1;
    if (aspectRatio == NULL)
        aspectRatio = first_identifier(slideshowFile, "movieDimensionList");
    if (duration == NULL)
        duration = first_identifier(slideshowFile, "movieDurationList");
    return 0;
}

JNIEXPORT void JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_setMovieLocationNative(JNIEnv *env, jobject thiz,
        jstring fileName)
{
    keep(&movieLocation, copy_string(env, fileName));
}

/* Called with the theme's identifier and the folder its resources were unpacked to. */
JNIEXPORT void JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_updateThemeLocationNative(JNIEnv *env,
        jobject thiz, jstring themeId, jstring location)
{
    char *id = copy_string(env, themeId);
    int t = theme_index(id);

    if (t >= 0)
        keep(&themeLocations[t], copy_string(env, location));
    free(id);
}

/* Called with a music identifier, the file the music now lies in, and the theme's identifier. */
JNIEXPORT void JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_updateVizMusicPathNative(JNIEnv *env,
        jobject thiz, jstring musicId, jstring location, jstring themeId)
{
    char *id = copy_string(env, musicId), *t = copy_string(env, themeId);
    int i;

    if (id == NULL || t == NULL) {
        free(id);
        free(t);
        return;
    }
    for (i = 0; i < MAX_MUSIC && musicLocations[i].theme != NULL; i++)
        if (strcmp(musicLocations[i].theme, t) == 0 && strcmp(musicLocations[i].music, id) == 0)
            break;
    if (i == MAX_MUSIC) {
        free(id);
        free(t);
        return;
    }
    if (musicLocations[i].theme != NULL) {
        free(id);
        free(t);
    } else {
        musicLocations[i].theme = t;
        musicLocations[i].music = id;
    }
    keep(&musicLocations[i].location, copy_string(env, location));
}

JNIEXPORT jlong JNICALL
Java_com_obnevex_cinema_moviemaker_VZMovieMaker_getClipDurationNative(JNIEnv *env, jobject thiz,
        jint index)
{
    return (index >= 0 && index < 3) ? clipDurations[index] : 0;
}
