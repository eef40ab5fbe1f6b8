/*
 * A stand-in for MTGolfAnalysisLib, the native swing analysis library that
 * com.epson.mtgolflib.lib.SensorAnalysis and MotionAnalysis load. The real library is not in the
 * project; this plain version is written from those callers and computes everything from its
 * input. It is not the real biomechanics.
 *
 * SensorAnalysis side: it reads the sensor's S packets ('S', gyro xyz, accel xyz, accel 70 g as
 * big-endian int16, then a big-endian 16-bit sample number). Gyro is 0.1 deg/s per unit, accel
 * 1 mg, at 250 samples/s. The address is the last window of ADDR_N still samples, the impact the
 * gyro's peak once the gyro has fallen below half of it, and the swing data end at the P packet.
 * Each of the three arrays is a 32-byte header plus the S packets as received. Header (big-endian):
 * 0-3 "MTSA", 4-5 version 1, 6-7 kind (1 address, 2 swing, 3 impact), 8-11 packet count,
 * 12-13 sampling rate, 14-15 packet size, 16-19 the first packet's sample number, 20-23 the
 * impact's sample number times 1000 (MotionAnalysis divides it by 1000), 24-31 zero.
 *
 * MotionAnalysis side: world axes x toward the target, y from the ball toward the golfer, z up,
 * origin at the ball, in m; results of left-handed swings are mirrored in x. Sensor axes: z up
 * the shaft (head to grip), x the face normal. The gyro is integrated into quaternions [w,x,y,z]
 * (sensor to world) from the address pose, which comes from gravity at address with the face
 * square to the target. The arms turn with the club about a swing centre between the shoulders
 * (from the player's height) by ARM_SHARE * (0.5 + turn / 360 deg) of the club's turn, so the
 * hands slow down as the club releases before impact; the head is the club length down the shaft
 * from the grip. Speeds come from the positions. Phases: address (end of the still start), top
 * (largest turn before impact), impact (the sample SensorAnalysis named), finish (the club slowed
 * down after impact), half-way back (shaft level), back 9 (hands at shoulder height). Angles in
 * degrees, times in ms, speeds in m/s, the carry in yards (from the head speed and club length).
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define FS 250
#define PKT 17
#define HDR 32
#define GYRO_UNIT 0.1f     /* deg/s */
#define STILL_DPS 20.0f
#define ADDR_N 100         /* 0.4 s still */
#define IMPACT_DPS 800.0f
#define LOW_MAX 15000      /* 60 s */
#define IMPACT_MAX 4000
#define N_MAX 30000
#define ARM_SHARE 0.55f

typedef struct { unsigned char *b; int n, cap; } Buf;

static void buf_add(Buf *x, const unsigned char *p, int len) {
	if (x->n + len > x->cap) {
		x->cap = (x->n + len) * 2;
		x->b = realloc(x->b, x->cap);
	}
	memcpy(x->b + x->n, p, len);
	x->n += len;
}

static void buf_free(Buf *x) { free(x->b); memset(x, 0, sizeof *x); }

static int s16(const unsigned char *p) { return (short) ((p[0] << 8) | p[1]); }

static float gyro_mag(const unsigned char *p) {
	float x = s16(p + 1) * GYRO_UNIT, y = s16(p + 3) * GYRO_UNIT, z = s16(p + 5) * GYRO_UNIT;
	return sqrtf(x * x + y * y + z * z);
}

/* ---------------------------------------------------------------- SensorAnalysis */

static struct {
	Buf addr, low, impact;
	long lastSeq;        /* unwrapped sample number of the last packet, -1 before the first */
	int stillRun, kpa, impactSeq;
	float peak;
	long peakSeq;
} sa;

static long unwrap(const unsigned char *p) {
	int s = (p[15] << 8) | p[16];
	sa.lastSeq = sa.lastSeq < 0 ? s : sa.lastSeq + (short) (s - (sa.lastSeq & 0xFFFF));
	return sa.lastSeq;
}

/* Keeps the packet in the swing buffer; a still run of ADDR_N makes its packets the address. */
static int take_live(const unsigned char *p) {
	float m = gyro_mag(p);
	long seq = unwrap(p);
	if (sa.low.n >= LOW_MAX * PKT) {
		int drop = sa.low.n / 2 / PKT * PKT;
		memmove(sa.low.b, sa.low.b + drop, sa.low.n - drop);
		sa.low.n -= drop;
	}
	buf_add(&sa.low, p, PKT);
	sa.stillRun = m < STILL_DPS ? sa.stillRun + 1 : 0;
	if (sa.stillRun == ADDR_N) {
		sa.addr.n = 0;
		buf_add(&sa.addr, sa.low.b + sa.low.n - ADDR_N * PKT, ADDR_N * PKT);
	} else if (sa.stillRun > ADDR_N) {
		memmove(sa.addr.b, sa.addr.b + PKT, (ADDR_N - 1) * PKT);
		memcpy(sa.addr.b + (ADDR_N - 1) * PKT, p, PKT);
	}
	if (sa.stillRun >= ADDR_N) {
		sa.low.n = 0;
		sa.peak = 0;
		return 1;
	}
	if (m > sa.peak) {
		sa.peak = m;
		sa.peakSeq = seq;
	}
	return 0;
}

static int is_s(jint type, JNIEnv *env, jbyteArray data) {
	return type == 35 && data != NULL && (*env)->GetArrayLength(env, data) >= PKT;
}

JNIEXPORT void JNICALL Java_com_epson_mtgolflib_lib_SensorAnalysis_initSensorAnalysis(JNIEnv *env, jobject o) {
	buf_free(&sa.addr); buf_free(&sa.low); buf_free(&sa.impact);
	memset(&sa, 0, sizeof sa);
	sa.lastSeq = -1;
	sa.impactSeq = -1;
}

JNIEXPORT void JNICALL Java_com_epson_mtgolflib_lib_SensorAnalysis_terminateSensorAnalysis(JNIEnv *env, jobject o) {
	Java_com_epson_mtgolflib_lib_SensorAnalysis_initSensorAnalysis(env, o);
}

JNIEXPORT jboolean JNICALL Java_com_epson_mtgolflib_lib_SensorAnalysis_detectAddressPacket(JNIEnv *env, jobject o, jint type, jbyteArray data) {
	unsigned char p[PKT];
	if (!is_s(type, env, data)) return JNI_FALSE;
	(*env)->GetByteArrayRegion(env, data, 0, PKT, (jbyte *) p);
	return take_live(p) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_epson_mtgolflib_lib_SensorAnalysis_detectImpactPacket(JNIEnv *env, jobject o, jint type, jbyteArray data) {
	unsigned char p[PKT];
	if (sa.impactSeq >= 0) return sa.impactSeq;
	if (!is_s(type, env, data)) return -1;
	(*env)->GetByteArrayRegion(env, data, 0, PKT, (jbyte *) p);
	take_live(p);
	if (sa.peak >= IMPACT_DPS && gyro_mag(p) < sa.peak / 2) sa.impactSeq = (int) sa.peakSeq;
	return sa.impactSeq;
}

JNIEXPORT jboolean JNICALL Java_com_epson_mtgolflib_lib_SensorAnalysis_appendSwingDataPacket(JNIEnv *env, jobject o, jint type, jbyteArray data) {
	unsigned char p[PKT];
	if (type == 25) sa.kpa = 1;                   /* KPA: the data of the impact range follow */
	if (type == 33) return JNI_TRUE;              /* P: end of the data */
	if (sa.kpa && is_s(type, env, data) && sa.impact.n < IMPACT_MAX * PKT) {
		(*env)->GetByteArrayRegion(env, data, 0, PKT, (jbyte *) p);
		buf_add(&sa.impact, p, PKT);
	}
	return JNI_FALSE;
}

static void put32(unsigned char *h, long v) { h[0] = v >> 24; h[1] = v >> 16; h[2] = v >> 8; h[3] = v; }

static jbyteArray with_header(JNIEnv *env, int kind, const Buf *parts[], int count) {
	unsigned char h[HDR] = { 'M', 'T', 'S', 'A', 0, 1, 0, 0 };
	int i, len = 0, at = HDR;
	const unsigned char *first = NULL;
	for (i = 0; i < count; i++) {
		len += parts[i]->n;
		if (first == NULL && parts[i]->n > 0) first = parts[i]->b;
	}
	h[7] = kind;
	put32(h + 8, len / PKT);
	h[13] = FS;
	h[15] = PKT;
	put32(h + 16, first ? (first[15] << 8) | first[16] : 0);
	put32(h + 20, sa.impactSeq < 0 ? -1 : sa.impactSeq * 1000L);
	jbyteArray r = (*env)->NewByteArray(env, HDR + len);
	(*env)->SetByteArrayRegion(env, r, 0, HDR, (jbyte *) h);
	for (i = 0; i < count; i++) {
		(*env)->SetByteArrayRegion(env, r, at, parts[i]->n, (jbyte *) parts[i]->b);
		at += parts[i]->n;
	}
	return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_epson_mtgolflib_lib_SensorAnalysis_getAddressData(JNIEnv *env, jobject o) {
	const Buf *p[] = { &sa.addr };
	return with_header(env, 1, p, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_epson_mtgolflib_lib_SensorAnalysis_getSwingData(JNIEnv *env, jobject o) {
	const Buf *p[] = { &sa.low };
	return with_header(env, 2, p, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_epson_mtgolflib_lib_SensorAnalysis_getImpactData(JNIEnv *env, jobject o) {
	const Buf *p[] = { &sa.impact };
	return with_header(env, 3, p, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_epson_mtgolflib_lib_SensorAnalysis_getAllSwingData(JNIEnv *env, jobject o) {
	const Buf *p[] = { &sa.addr, &sa.low, &sa.impact };
	return with_header(env, 0, p, 3);
}

/* ---------------------------------------------------------------- MotionAnalysis */

typedef struct { float w, x, y, z; } Q;

static Q qmul(Q a, Q b) {
	Q r = { a.w * b.w - a.x * b.x - a.y * b.y - a.z * b.z, a.w * b.x + a.x * b.w + a.y * b.z - a.z * b.y,
			a.w * b.y - a.x * b.z + a.y * b.w + a.z * b.x, a.w * b.z + a.x * b.y - a.y * b.x + a.z * b.w };
	return r;
}

static Q qconj(Q a) { Q r = { a.w, -a.x, -a.y, -a.z }; return r; }

static Q qnorm(Q a) {
	float n = sqrtf(a.w * a.w + a.x * a.x + a.y * a.y + a.z * a.z);
	Q r = { a.w / n, a.x / n, a.y / n, a.z / n };
	return r;
}

/* rotation by the vector w*dt (rad) */
static Q qstep(const float *w, float dt) {
	float a = sqrtf(w[0] * w[0] + w[1] * w[1] + w[2] * w[2]) * dt, s = a > 1e-9f ? sinf(a / 2) / (a / dt) : dt / 2;
	Q r = { cosf(a / 2), w[0] * s, w[1] * s, w[2] * s };
	return r;
}

static void qrot(Q q, const float *v, float *out) {
	Q p = { 0, v[0], v[1], v[2] }, r = qmul(qmul(q, p), qconj(q));
	out[0] = r.x; out[1] = r.y; out[2] = r.z;
}

/* turning angle of q in deg, 0..360, taken along the path from identity (w may be negative) */
static float qangle(Q q) {
	return 2 * atan2f(sqrtf(q.x * q.x + q.y * q.y + q.z * q.z), q.w) * 180 / (float) M_PI;
}

static Q qfromMatrix(float m[3][3]) {
	Q q;
	float t = m[0][0] + m[1][1] + m[2][2];
	if (t > 0) {
		float s = sqrtf(t + 1) * 2;
		q.w = s / 4; q.x = (m[2][1] - m[1][2]) / s; q.y = (m[0][2] - m[2][0]) / s; q.z = (m[1][0] - m[0][1]) / s;
	} else if (m[0][0] > m[1][1] && m[0][0] > m[2][2]) {
		float s = sqrtf(1 + m[0][0] - m[1][1] - m[2][2]) * 2;
		q.w = (m[2][1] - m[1][2]) / s; q.x = s / 4; q.y = (m[0][1] + m[1][0]) / s; q.z = (m[0][2] + m[2][0]) / s;
	} else if (m[1][1] > m[2][2]) {
		float s = sqrtf(1 + m[1][1] - m[0][0] - m[2][2]) * 2;
		q.w = (m[0][2] - m[2][0]) / s; q.x = (m[0][1] + m[1][0]) / s; q.y = s / 4; q.z = (m[1][2] + m[2][1]) / s;
	} else {
		float s = sqrtf(1 + m[2][2] - m[0][0] - m[1][1]) * 2;
		q.w = (m[1][0] - m[0][1]) / s; q.x = (m[0][2] + m[2][0]) / s; q.y = (m[1][2] + m[2][1]) / s; q.z = s / 4;
	}
	return qnorm(q);
}

static float deg(float rad) { return rad * 180 / (float) M_PI; }

static struct {
	int isRight;
	float clubLength, height;
	int n;
	float (*quat)[4], (*head)[3], (*grip)[3], (*headV)[3], (*gripV)[3], (*rot)[2];
	int ints[40];
	float floats[40];
	float addrQuat[4];
} ma;

static void ma_free(void) {
	free(ma.quat); free(ma.head); free(ma.grip); free(ma.headV); free(ma.gripV); free(ma.rot);
	ma.quat = NULL; ma.head = ma.grip = ma.headV = ma.gripV = NULL; ma.rot = NULL;
	ma.n = 0;
	memset(ma.ints, 0, sizeof ma.ints);
	memset(ma.floats, 0, sizeof ma.floats);
}

JNIEXPORT void JNICALL Java_com_epson_mtgolflib_lib_MotionAnalysis_initMotionAnalysis(JNIEnv *env, jobject o,
		jboolean isRight, jfloat clubLength, jfloat playerHeight, jstring version) {
	ma_free();
	ma.isRight = isRight;
	/* kept to what a club and a player can be, so no input leaves the model without a size */
	ma.clubLength = clubLength < 0.5f ? 0.5f : clubLength > 1.3f ? 1.3f : clubLength;
	ma.height = playerHeight < 1.0f ? 1.0f : playerHeight > 2.3f ? 2.3f : playerHeight;
}

JNIEXPORT void JNICALL Java_com_epson_mtgolflib_lib_MotionAnalysis_terminateMotionAnalysis(JNIEnv *env, jobject o) {
	ma_free();
}

static void velocity(float (*p)[3], float (*v)[3], int n) {
	int i, k;
	for (i = 0; i < n; i++) {
		int a = i > 0 ? i - 1 : i, b = i < n - 1 ? i + 1 : i;
		for (k = 0; k < 3; k++) v[i][k] = b > a ? (p[b][k] - p[a][k]) * FS / (b - a) : 0;
	}
}

static float len3(const float *v) { return sqrtf(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]); }

static int argmax(const float *v, int from, int to) {
	int i, best = from;
	for (i = from; i <= to; i++) if (v[i] > v[best]) best = i;
	return best;
}

JNIEXPORT jboolean JNICALL Java_com_epson_mtgolflib_lib_MotionAnalysis_execMotionAnalysis(JNIEnv *env, jobject o,
		jbyteArray data, jint impactIndex) {
	int len = data ? (*env)->GetArrayLength(env, data) : 0, pos = 0, part = 0, count = 0, nAddr = 0, nImpact = 0;
	int i, k, n, still, ai, ii, top, fi, halfway, back9, gripMax, headMax, maxRot, minRot, topCount = 0;
	long prev = -1, lo = 0, hi = 0, lastAddr = 0, impactFrom = 0, impactTo = 0, impactAt = -1;
	unsigned char *b;
	long *seq;
	float acc[3] = { 0, 0, 0 }, up[3], fx[3], fy[3], m[3][3], (*g)[3], *mag, *ang, *headSpeed, *gripSpeed;
	char *have;
	float L = ma.clubLength, H = ma.height, dt = 1.0f / FS;

	ma_free();
	if (len < PKT) return JNI_FALSE;
	b = malloc(len);
	seq = malloc(sizeof(long) * (len / PKT + 1));
	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) b);

	/* address and swing packets, "KPA\r\n", impact packets, then 'P' */
	while (pos < len && b[pos] != 'P') {
		if (len - pos >= 5 && memcmp(b + pos, "KPA\r\n", 5) == 0) { part = 2; pos += 5; continue; }
		if (b[pos] != 'S' || len - pos < PKT) { free(b); free(seq); return JNI_FALSE; }
		int s16v = (b[pos + 15] << 8) | b[pos + 16];
		long u = prev < 0 ? s16v : prev + (short) (s16v - (prev & 0xFFFF));
		seq[count] = prev = u;
		if (count == 0 || u < lo) lo = u;
		if (count == 0 || u > hi) hi = u;
		if (part == 2) {
			if (nImpact == 0 || u < impactFrom) impactFrom = u;
			if (nImpact == 0 || u > impactTo) impactTo = u;
			if ((s16v & 0xFFFF) == (impactIndex & 0xFFFF)) impactAt = u;
			nImpact++;
		}
		count++;
		pos += PKT;
	}
	n = (int) (hi - lo + 1);
	if (count < 50 || nImpact < 10 || n > N_MAX) { free(b); free(seq); return JNI_FALSE; }

	/* timeline of gyro (deg/s), later packets of a sample number replace earlier ones */
	g = calloc(n, sizeof *g);
	have = calloc(n, 1);
	for (i = 0, pos = 0, still = 1; i < count; i++, pos += PKT) {
		while (b[pos] != 'S') pos += 5;
		long t = seq[i] - lo;
		for (k = 0; k < 3; k++) g[t][k] = s16(b + pos + 1 + 2 * k) * GYRO_UNIT;
		have[t] = 1;
		/* address: the still packets the data start with; their mean accel is gravity */
		still = still && i < ADDR_N && i < count - nImpact && gyro_mag(b + pos) < STILL_DPS;
		if (still) {
			for (k = 0; k < 3; k++) acc[k] += s16(b + pos + 7 + 2 * k);
			nAddr++;
			lastAddr = seq[i];
		}
	}
	free(b);
	free(seq);
	for (i = 0; i < n; i++) {
		if (have[i]) continue;
		int a = i - 1, c = i + 1;
		while (c < n && !have[c]) c++;
		for (k = 0; k < 3; k++) g[i][k] = a < 0 ? g[c][k] : c >= n ? g[a][k] : g[a][k] + (g[c][k] - g[a][k]) * (i - a) / (c - a);
		have[i] = 1;
	}
	free(have);
	float al = len3(acc);
	if (nAddr < 10 || al < 1e-3f) { free(g); return JNI_FALSE; }

	mag = malloc(sizeof(float) * n);
	for (i = 0; i < n; i++) mag[i] = len3(g[i]);

	/* address: the end of the still run that the address packets start */
	ai = (int) (lastAddr - lo);
	while (ai + 1 < n && mag[ai + 1] < STILL_DPS) ai++;
	ii = impactAt >= 0 ? (int) (impactAt - lo) : argmax(mag, (int) (impactFrom - lo), (int) (impactTo - lo));
	if (ii <= ai + 2 || ii >= n - 1) { free(g); free(mag); return JNI_FALSE; }

	/* address pose: z of the world is gravity's direction; the face (sensor x) points along world x */
	for (k = 0; k < 3; k++) up[k] = acc[k] / al;
	float d = up[0];
	fx[0] = 1 - d * up[0]; fx[1] = -d * up[1]; fx[2] = -d * up[2];
	float fl = len3(fx);
	if (fl < 1e-3f) { free(g); free(mag); return JNI_FALSE; }
	for (k = 0; k < 3; k++) fx[k] /= fl;
	fy[0] = up[1] * fx[2] - up[2] * fx[1];
	fy[1] = up[2] * fx[0] - up[0] * fx[2];
	fy[2] = up[0] * fx[1] - up[1] * fx[0];
	for (k = 0; k < 3; k++) { m[0][k] = fx[k]; m[1][k] = fy[k]; m[2][k] = up[k]; }
	Q q0 = qfromMatrix(m), *q = malloc(sizeof(Q) * n);

	/* orientations, forward from the address and backward before it */
	q[ai] = q0;
	for (i = ai + 1; i < n; i++) {
		float w[3];
		for (k = 0; k < 3; k++) w[k] = (g[i - 1][k] + g[i][k]) / 2 * (float) M_PI / 180;
		q[i] = qnorm(qmul(q[i - 1], qstep(w, dt)));
	}
	for (i = ai - 1; i >= 0; i--) {
		float w[3];
		for (k = 0; k < 3; k++) w[k] = -(g[i + 1][k] + g[i][k]) / 2 * (float) M_PI / 180;
		q[i] = qnorm(qmul(q[i + 1], qstep(w, dt)));
	}

	/* grip and head: arms and club turn about the swing centre */
	float ez[3] = { 0, 0, 1 }, s0[3], head0[3] = { -0.03f, 0, 0.02f }, grip0[3], c[3], arm0[3];
	qrot(q0, ez, s0);
	for (k = 0; k < 3; k++) grip0[k] = head0[k] + L * s0[k];
	c[0] = grip0[0];
	c[1] = grip0[1] + 0.15f;
	c[2] = fmaxf(0.82f * H, grip0[2] + 0.3f);
	for (k = 0; k < 3; k++) arm0[k] = grip0[k] - c[k];
	ma.n = n;
	ma.quat = malloc(sizeof *ma.quat * n);
	ma.head = malloc(sizeof *ma.head * n);
	ma.grip = malloc(sizeof *ma.grip * n);
	ma.headV = malloc(sizeof *ma.headV * n);
	ma.gripV = malloc(sizeof *ma.gripV * n);
	ma.rot = malloc(sizeof *ma.rot * n);
	ang = malloc(sizeof(float) * n);
	headSpeed = malloc(sizeof(float) * n);
	gripSpeed = malloc(sizeof(float) * n);
	float roll = 0;
	for (i = 0; i < n; i++) {
		Q rel = qmul(q[i], qconj(q0)), arm;
		float a = qangle(rel), v = sqrtf(rel.x * rel.x + rel.y * rel.y + rel.z * rel.z), s[3], r[3];
		float half = a * ARM_SHARE * (0.5f + a / 360) * (float) M_PI / 360;
		if (v > 1e-6f) {
			arm.w = cosf(half); arm.x = rel.x / v * sinf(half); arm.y = rel.y / v * sinf(half); arm.z = rel.z / v * sinf(half);
		} else {
			arm.w = 1; arm.x = arm.y = arm.z = 0;
		}
		qrot(arm, arm0, r);
		qrot(q[i], ez, s);
		for (k = 0; k < 3; k++) {
			ma.grip[i][k] = c[k] + r[k];
			ma.head[i][k] = ma.grip[i][k] - L * s[k];
		}
		ang[i] = a;
		/* shaft rotation: the turn about the shaft since the address, in degrees */
		if (i > ai) roll += (g[i - 1][2] + g[i][2]) / 2 * dt;
		ma.rot[i][0] = a;
		ma.rot[i][1] = roll;
	}
	for (i = ai - 1, roll = 0; i >= 0; i--) {
		roll -= (g[i + 1][2] + g[i][2]) / 2 * dt;
		ma.rot[i][1] = roll;
	}
	velocity(ma.head, ma.headV, n);
	velocity(ma.grip, ma.gripV, n);
	for (i = 0; i < n; i++) {
		headSpeed[i] = len3(ma.headV[i]);
		gripSpeed[i] = len3(ma.gripV[i]);
	}

	/* phases */
	top = argmax(ang, ai, ii);
	for (fi = ii + 1; fi < n - 1 && !(mag[fi] < 3 * STILL_DPS); fi++) {
	}
	for (halfway = ai; halfway < top; halfway++) {
		float s[3];
		qrot(q[halfway], ez, s);
		if (s[2] <= 0) break;
	}
	for (back9 = ai; back9 < top && ma.grip[back9][2] < c[2]; back9++) {
	}
	gripMax = argmax(gripSpeed, top, ii);
	headMax = argmax(headSpeed, top, ii);
	maxRot = minRot = ai;
	for (i = ai; i <= ii; i++) {
		if (ma.rot[i][1] > ma.rot[maxRot][1]) maxRot = i;
		if (ma.rot[i][1] < ma.rot[minRot][1]) minRot = i;
		if (ang[i] >= 0.9f * ang[top]) topCount++;
	}

	/* left-handed: mirrored to the right-handed picture (the screens mirror x back); the face
	 * of a left-handed club is the sensor's -x */
	float sx = ma.isRight ? 1 : -1, ex[3] = { 1, 0, 0 }, face[3], *hv = ma.headV[ii];
	for (i = 0; i < n; i++) {
		ma.head[i][0] *= sx; ma.grip[i][0] *= sx; ma.headV[i][0] *= sx; ma.gripV[i][0] *= sx;
		ma.quat[i][0] = q[i].w; ma.quat[i][1] = q[i].x; ma.quat[i][2] = q[i].y * sx; ma.quat[i][3] = q[i].z * sx;
	}
	qrot(q[ii], ex, face);
	face[1] *= sx;

	/* impact: face and path in the horizontal plane, attack angle in the vertical */
	float faceAngle = deg(atan2f(-face[1], face[0])), path = deg(atan2f(-hv[1], hv[0]));
	float attack = deg(atan2f(hv[2], sqrtf(hv[0] * hv[0] + hv[1] * hv[1])));
	float carry = headSpeed[ii] * 2.23694f * (1 + L) * cosf((faceAngle - path) * (float) M_PI / 180);
	for (k = 0; k < 4; k++) ma.addrQuat[k] = ma.quat[ai][k];

	ma.ints[7] = FS;
	ma.ints[9] = ai;
	ma.ints[10] = top;
	ma.ints[11] = ii;
	ma.ints[12] = fi;
	ma.ints[13] = back9;
	ma.ints[14] = halfway;
	ma.ints[15] = gripMax;
	ma.ints[19] = headMax;
	ma.ints[36] = maxRot;
	ma.ints[37] = minRot;
	ma.ints[28] = (top - ai) * 1000 / FS;
	ma.ints[29] = (ii - top) * 1000 / FS;
	ma.ints[38] = topCount * 1000 / FS;
	ma.floats[8] = L;
	ma.floats[16] = gripSpeed[gripMax];
	ma.floats[17] = gripSpeed[ii];
	ma.floats[18] = gripSpeed[gripMax] > 0 ? gripSpeed[ii] / gripSpeed[gripMax] : 0;
	ma.floats[20] = headSpeed[ii];
	ma.floats[21] = ma.rot[maxRot][1];
	ma.floats[22] = ma.rot[minRot][1];
	ma.floats[23] = ma.rot[halfway][1];
	ma.floats[24] = ma.rot[top][1];
	ma.floats[25] = ma.rot[ii][1];
	ma.floats[27] = ii > top ? (float) (top - ai) / (ii - top) : 0;
	ma.floats[30] = faceAngle;
	ma.floats[31] = path;
	ma.floats[32] = attack;
	ma.floats[35] = carry > 0 ? carry : 0;
	free(g); free(mag); free(q); free(ang); free(headSpeed); free(gripSpeed);
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_epson_mtgolflib_lib_MotionAnalysis_getAnalysisResultIntValue(JNIEnv *env, jobject o, jint key) {
	return key >= 0 && key < 40 ? ma.ints[key] : 0;
}

JNIEXPORT jfloat JNICALL Java_com_epson_mtgolflib_lib_MotionAnalysis_getAnalysisResultFloatValue(JNIEnv *env, jobject o, jint key) {
	return key >= 0 && key < 40 ? ma.floats[key] : 0;
}

JNIEXPORT jfloatArray JNICALL Java_com_epson_mtgolflib_lib_MotionAnalysis_getAnalysisResultFloatArray1Value(JNIEnv *env, jobject o, jint key) {
	if (key != 39 || ma.n == 0) return NULL;
	jfloatArray r = (*env)->NewFloatArray(env, 4);
	(*env)->SetFloatArrayRegion(env, r, 0, 4, ma.addrQuat);
	return r;
}

JNIEXPORT jobjectArray JNICALL Java_com_epson_mtgolflib_lib_MotionAnalysis_getAnalysisResultFloatArray2Value(JNIEnv *env, jobject o, jint key) {
	float *rows;
	int cols, i;
	switch (key) {
	case 4: rows = &ma.quat[0][0]; cols = 4; break;
	case 5: rows = &ma.head[0][0]; cols = 3; break;
	case 6: rows = &ma.grip[0][0]; cols = 3; break;
	case 33: rows = &ma.headV[0][0]; cols = 3; break;
	case 34: rows = &ma.gripV[0][0]; cols = 3; break;
	case 26: rows = &ma.rot[0][0]; cols = 2; break;
	default: return NULL;
	}
	if (ma.n == 0) return NULL;
	jclass fa = (*env)->FindClass(env, "[F");
	jobjectArray r = (*env)->NewObjectArray(env, ma.n, fa, NULL);
	for (i = 0; i < ma.n; i++) {
		jfloatArray row = (*env)->NewFloatArray(env, cols);
		(*env)->SetFloatArrayRegion(env, row, 0, cols, rows + i * cols);
		(*env)->SetObjectArrayElement(env, r, i, row);
		(*env)->DeleteLocalRef(env, row);
	}
	return r;
}
