/*
 * SCCInterface.c - a stand-in for the native SCC model checking library that
 * norbelio.tools.SCCInterface loads with System.loadLibrary("SCCInterface").
 * The real library is outside code that no registry serves; this small
 * replacement was written for this project. It implements only the two native
 * methods SCCInterface declares, checkFile(fileName) and checkString(text).
 *
 * Input: the .dtmc text of MarkovChain.to_scc_mc_string() - lines "STATES n",
 * "TRANSITIONS m", "INITIAL i", "TARGET t [t ...]" (a TARGET line may repeat),
 * then "source target probability" lines, states numbered 1..n. Without an
 * INITIAL line state 1 is initial, without a TARGET line state n is the target
 * (a plain .tra file).
 * Work: from the initial state, over the states it reaches, targets absorbing:
 * the probability of reaching each target (Gauss-Seidel), and the SCCs (Tarjan)
 * of the reached states other than the initial and target states; an SCC of
 * more than one state or with a self loop is a sub-SCC, with the probability of
 * leaving it through each output from each input.
 * Output: the XML that comics.io.input.XmlParser reads (one top-level scc id 0
 * holding one nested scc per sub-SCC and the prob element); an empty string for
 * any input error, which XmlParser rejects.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <ctype.h>
#include <errno.h>
#include <limits.h>
#include <locale.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_STATES 50000000L
#define TOLERANCE 1e-15

typedef struct { int s, d; double p; } Edge;

typedef struct {
	int n, init;          /* states 0..n-1, initial state */
	char *tgt;            /* tgt[v] != 0: v is a target */
	int *off, *col;       /* transitions of v: col/val[off[v] .. off[v+1]-1] */
	double *val;
} Chain;

typedef struct { char *s; size_t len, cap; int bad; } Buf;

static void put(Buf *b, const char *fmt, ...) {
	va_list ap;
	int k;
	if (b->bad) return;
	va_start(ap, fmt);
	k = vsnprintf(b->s ? b->s + b->len : NULL, b->s ? b->cap - b->len : 0, fmt, ap);
	va_end(ap);
	if (k < 0) { b->bad = 1; return; }
	if (!b->s || b->len + k + 1 > b->cap) {
		size_t cap = b->cap ? b->cap : 4096;
		char *s;
		while (cap < b->len + k + 1) cap *= 2;
		if (!(s = realloc(b->s, cap))) { b->bad = 1; return; }
		b->s = s; b->cap = cap;
		va_start(ap, fmt);
		vsnprintf(b->s + b->len, b->cap - b->len, fmt, ap);
		va_end(ap);
	}
	b->len += k;
}

/* Shortest of %.15g / %.17g that reads back as the same double. */
static const char *num(char buf[40], double v) {
	snprintf(buf, 40, "%.15g", v);
	if (strtod(buf, NULL) != v) snprintf(buf, 40, "%.17g", v);
	return buf;
}

static void edge(Buf *b, int s, int d, double p, int abs) {
	char nb[40];
	put(b, "<edg src=\"%d\" trg=\"%d\" prb=\"%s\" abs=\"%d\"/>\n", s + 1, d + 1, num(nb, p), abs);
}

static char *next_tok(char **pp) {
	char *p = *pp, *t;
	while (*p && isspace((unsigned char)*p)) p++;
	if (!*p) { *pp = p; return NULL; }
	t = p;
	while (*p && !isspace((unsigned char)*p)) p++;
	if (*p) *p++ = 0;
	*pp = p;
	return t;
}

static int to_long(const char *t, long *out) {
	char *e;
	errno = 0;
	*out = strtol(t, &e, 10);
	return e == t || *e || errno ? -1 : 0;
}

static int cmp_edge(const void *a, const void *b) {
	const Edge *x = a, *y = b;
	if (x->s != y->s) return x->s < y->s ? -1 : 1;
	return x->d < y->d ? -1 : x->d > y->d;
}

static int cmp_int(const void *a, const void *b) {
	int x = *(const int *)a, y = *(const int *)b;
	return x < y ? -1 : x > y;
}

static int grow(void **arr, size_t *cap, size_t need, size_t size) {
	void *p;
	size_t c = *cap ? *cap : 64;
	if (need <= *cap) return 0;
	while (c < need) c *= 2;
	if (!(p = realloc(*arr, c * size))) return -1;
	*arr = p; *cap = c;
	return 0;
}

/* Reads the text (modified in place) into c; 0 on success, -1 on any error. */
static int parse(char *text, Chain *c) {
	long n = -1, init = -1, v, s, d;
	Edge *es = NULL;
	long *tg = NULL;
	size_t ne = 0, ce = 0, nt = 0, ct = 0, i, m = 0;
	int err = 0;
	char *line = text;
	while (line && !err) {
		char *nl = strchr(line, '\n'), *p = line, *t, *a, *b;
		if (nl) *nl = 0;
		line = nl ? nl + 1 : NULL;
		if (!(t = next_tok(&p))) continue;
		if (isalpha((unsigned char)t[0])) {
			a = next_tok(&p);
			if (!strcmp(t, "STATES")) {
				err = n >= 0 || !a || to_long(a, &n) || n < 1 || n > MAX_STATES || next_tok(&p);
			} else if (!strcmp(t, "TRANSITIONS")) {
				err = !a || to_long(a, &v) || v < 0 || next_tok(&p);
			} else if (!strcmp(t, "INITIAL")) {
				err = init >= 0 || !a || to_long(a, &init) || init < 1 || next_tok(&p);
			} else if (!strcmp(t, "TARGET")) {
				err = !a;
				for (; a && !err; a = next_tok(&p)) {
					err = to_long(a, &v) || v < 1 || grow((void **)&tg, &ct, nt + 1, sizeof *tg);
					if (!err) tg[nt++] = v;
				}
			} else err = 1;
		} else {
			double pr;
			char *e;
			a = next_tok(&p); b = next_tok(&p);
			err = !a || !b || next_tok(&p) || to_long(t, &s) || to_long(a, &d) || s < 1 || d < 1
				|| s > INT_MAX || d > INT_MAX;
			if (!err) {
				pr = strtod(b, &e);
				err = e == b || *e || !(pr >= 0 && pr <= 1 + 1e-9) || ne >= INT_MAX
					|| grow((void **)&es, &ce, ne + 1, sizeof *es);
			}
			if (!err && pr > 0) { es[ne].s = (int)s - 1; es[ne].d = (int)d - 1; es[ne++].p = pr; }
		}
	}
	if (!err && n < 1) err = 1;                       /* no STATES line */
	if (init < 0) init = 1;
	if (!err && init > n) err = 1;
	for (i = 0; !err && i < nt; i++) err = tg[i] > n;
	for (i = 0; !err && i < ne; i++) err = es[i].s >= n || es[i].d >= n;
	if (!err) {
		c->n = (int)n; c->init = (int)init - 1;
		c->tgt = calloc(n, 1);
		c->off = calloc(n + 1, sizeof *c->off);
		c->col = malloc((ne + 1) * sizeof *c->col);
		c->val = malloc((ne + 1) * sizeof *c->val);
		err = !c->tgt || !c->off || !c->col || !c->val;
	}
	if (!err) {
		if (nt == 0) c->tgt[n - 1] = 1;
		for (i = 0; i < nt; i++) c->tgt[tg[i] - 1] = 1;
		if (ne) qsort(es, ne, sizeof *es, cmp_edge);
		for (i = 0; i < ne; i++) {                    /* merge repeated transitions */
			if (m > 0 && es[i].s == es[m - 1].s && es[i].d == es[m - 1].d) es[m - 1].p += es[i].p;
			else es[m++] = es[i];
		}
		for (i = 0; i < m; i++) { c->off[es[i].s + 1]++; c->col[i] = es[i].d; c->val[i] = es[i].p; }
		for (v = 0; v < n; v++) c->off[v + 1] += c->off[v];
		for (v = 0; v < n && !err; v++) {             /* a state may not give away more than 1 */
			double sum = 0;
			for (i = c->off[v]; i < (size_t)c->off[v + 1]; i++) sum += c->val[i];
			err = sum > 1 + 1e-6;
		}
	}
	free(es);
	free(tg);
	return err ? -1 : 0;
}

/* Gauss-Seidel for the probability of leaving the set {v : grp[v] == g} first
 * at state goal: x[v] = sum p(v,w) * (w in the set ? x[w] : w == goal). The
 * set's states are list[bs[0] .. bs[nb]), in nb blocks that are solved one after
 * the other (SCCs, successors first). Starting at 0, it converges to the least
 * solution, so states that cannot leave toward goal keep 0. */
static void solve(const Chain *c, const int *list, const int *bs, int nb, const int *grp, int g, int goal,
		double *x) {
	long work, it, cap;
	int b, i, e;
	for (i = bs[0]; i < bs[nb]; i++) x[list[i]] = 0;
	for (b = 0; b < nb; b++) {
		for (work = 1, i = bs[b]; i < bs[b + 1]; i++) work += 1 + c->off[list[i] + 1] - c->off[list[i]];
		cap = 500000000L / work;
		cap = cap < 2000 ? 2000 : cap > 1000000 ? 1000000 : cap;
		for (it = 0; it < cap; it++) {
			double diff = 0;
			for (i = bs[b]; i < bs[b + 1]; i++) {
				int v = list[i];
				double sum = 0;
				for (e = c->off[v]; e < c->off[v + 1]; e++) {
					int w = c->col[e];
					sum += c->val[e] * (grp[w] == g ? x[w] : w == goal);
				}
				if (sum > 1) sum = 1;                 /* guards against rounding in the input */
				if (fabs(sum - x[v]) > diff) diff = fabs(sum - x[v]);
				x[v] = sum;
			}
			if (diff < TOLERANCE) break;
		}
	}
}

/* Sorts the states v with key[v] >= base into buckets key[v] - base (0..nk-1),
 * ascending within a bucket: bucket j is list[bs[j] .. bs[j+1]). */
static void bucket(int n, const int *key, int base, int nk, int *list, int *bs) {
	int v, j;
	memset(bs, 0, (nk + 1) * sizeof *bs);
	for (v = 0; v < n; v++) if (key[v] >= base) bs[key[v] - base + 1]++;
	for (j = 1; j <= nk; j++) bs[j] += bs[j - 1];
	for (v = 0; v < n; v++) if (key[v] >= base) list[bs[key[v] - base]++] = v;
	for (j = nk; j > 0; j--) bs[j] = bs[j - 1];
	bs[0] = 0;
}

/* Iterative Tarjan over the states with inner[v]; comp[v] gets the SCC number.
 * Returns the number of SCCs, -1 when out of memory. */
static int tarjan(const Chain *c, const char *inner, int *comp) {
	int n = c->n, cnt = 0, nc = 0, sp = 0, cp = 0, r, res = -1;
	int *idx = malloc(n * sizeof *idx), *low = malloc(n * sizeof *low);
	int *stk = malloc(n * sizeof *stk), *cv = malloc(n * sizeof *cv), *ce = malloc(n * sizeof *ce);
	char *on = calloc(n, 1);
	if (!idx || !low || !stk || !cv || !ce || !on) goto out;
	for (r = 0; r < n; r++) { idx[r] = -1; comp[r] = -1; }
	for (r = 0; r < n; r++) {
		if (!inner[r] || idx[r] >= 0) continue;
		idx[r] = low[r] = cnt++; stk[sp++] = r; on[r] = 1; cv[cp] = r; ce[cp++] = c->off[r];
		while (cp > 0) {
			int v = cv[cp - 1];
			if (ce[cp - 1] < c->off[v + 1]) {
				int w = c->col[ce[cp - 1]++];
				if (!inner[w]) continue;
				if (idx[w] < 0) {
					idx[w] = low[w] = cnt++; stk[sp++] = w; on[w] = 1; cv[cp] = w; ce[cp++] = c->off[w];
				} else if (on[w] && idx[w] < low[v]) low[v] = idx[w];
			} else {
				if (--cp > 0 && low[v] < low[cv[cp - 1]]) low[cv[cp - 1]] = low[v];
				if (low[v] == idx[v]) {
					int w;
					do { w = stk[--sp]; on[w] = 0; comp[w] = nc; } while (w != v);
					nc++;
				}
			}
		}
	}
	res = nc;
out:
	free(idx); free(low); free(stk); free(cv); free(ce); free(on);
	return res;
}

/* The whole check: the XML answer (malloc'ed) or NULL on any error. */
static char *check(char *text) {
	Chain c = {0};
	Buf out = {0};
	char nb[40], *reach = NULL, *inner = NULL, *isinp = NULL;
	int *queue = NULL, *comp = NULL, *sub = NULL, *cid = NULL, *size = NULL, *start = NULL;
	int *memb = NULL, *grp = NULL, *omark = NULL, *outs = NULL, *tbs = NULL;
	double *x = NULL, total = 0;
	int n, nc, ntb, k = 0, qh = 0, qt = 0, v, e, j, i;
	if (parse(text, &c)) { out.bad = 1; goto done; }
	n = c.n;
	reach = calloc(n, 1); inner = calloc(n, 1); isinp = calloc(n, 1);
	queue = malloc(n * sizeof *queue); comp = malloc(n * sizeof *comp); sub = calloc(n, sizeof *sub);
	grp = calloc(n, sizeof *grp); omark = calloc(n, sizeof *omark); outs = malloc(n * sizeof *outs);
	memb = malloc(n * sizeof *memb); x = calloc(n, sizeof *x);
	if (!reach || !inner || !isinp || !queue || !comp || !sub || !grp || !omark || !outs || !memb || !x) {
		out.bad = 1; goto done;
	}
	/* states reached from the initial one; targets are absorbing */
	reach[c.init] = 1; queue[qt++] = c.init;
	while (qh < qt) {
		v = queue[qh++];
		if (c.tgt[v]) continue;
		for (e = c.off[v]; e < c.off[v + 1]; e++)
			if (!reach[c.col[e]]) { reach[c.col[e]] = 1; queue[qt++] = c.col[e]; }
	}
	/* blocks for solving the reach probabilities: SCCs of the reached non-target
	 * states, successors first (the order Tarjan completes them in) */
	for (v = 0; v < n; v++) { inner[v] = reach[v] && !c.tgt[v]; grp[v] = inner[v]; }
	if ((nc = tarjan(&c, inner, comp)) < 0 || !(tbs = malloc((nc + 1) * sizeof *tbs))) { out.bad = 1; goto done; }
	bucket(n, comp, 0, nc, queue, tbs);
	ntb = nc;
	/* the sub-SCCs: SCCs of the reached states less the initial and target ones */
	inner[c.init] = 0;
	if ((nc = tarjan(&c, inner, comp)) < 0) { out.bad = 1; goto done; }
	cid = calloc(nc + 1, sizeof *cid); size = calloc(nc + 1, sizeof *size);
	if (!cid || !size) { out.bad = 1; goto done; }
	for (v = 0; v < n; v++) if (comp[v] >= 0) size[comp[v]]++;
	for (v = 0; v < n; v++) if (comp[v] >= 0 && size[comp[v]] == 1)
		for (e = c.off[v]; e < c.off[v + 1]; e++) if (c.col[e] == v) size[comp[v]] = 2;  /* self loop */
	/* sub-SCCs numbered 1..k in the order of their smallest state */
	for (v = 0; v < n; v++)
		if (comp[v] >= 0 && size[comp[v]] > 1) sub[v] = cid[comp[v]] ? cid[comp[v]] : (cid[comp[v]] = ++k);
	if (!(start = malloc((k + 1) * sizeof *start))) { out.bad = 1; goto done; }
	bucket(n, sub, 1, k, memb, start);                  /* sub-SCC j: memb[start[j-1] .. start[j]) */
	for (v = 0; v < n; v++) if (reach[v] && !c.tgt[v])
		for (e = c.off[v]; e < c.off[v + 1]; e++)
			if (sub[c.col[e]] && sub[c.col[e]] != sub[v]) isinp[c.col[e]] = 1;

	/* top-level chain: states, targets, concrete and abstract transitions */
	put(&out, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<scc id=\"0\">\n<inp>%d</inp>\n", c.init + 1);
	for (v = 0; v < n; v++) if (v != c.init && (reach[v] || c.tgt[v])) put(&out, "<vtx>%d</vtx>\n", v + 1);
	for (v = 0; v < n; v++) if (c.tgt[v]) put(&out, "<target>%d</target>\n", v + 1);
	for (v = 0; v < n; v++) if ((reach[v] || c.tgt[v]) && !sub[v])   /* a target's only to listed states */
		for (e = c.off[v]; e < c.off[v + 1]; e++)
			if (reach[c.col[e]] || c.tgt[c.col[e]]) edge(&out, v, c.col[e], c.val[e], 0);
	for (v = 0; v < n; v++) if (c.tgt[v] && reach[v]) {
		double p;
		if (c.tgt[c.init]) p = v == c.init;
		else { solve(&c, queue, tbs, ntb, grp, 1, v, x); p = x[c.init]; }
		total += p;
		if (p > 0) edge(&out, c.init, v, p, 1);
	}
	/* one nested scc per sub-SCC */
	for (j = 1; j <= k; j++) {
		int *mb = memb + start[j - 1], cnt = start[j] - start[j - 1], no = 0;
		for (i = 0; i < cnt; i++)
			for (e = c.off[mb[i]]; e < c.off[mb[i] + 1]; e++)
				if (sub[c.col[e]] != j && omark[c.col[e]] != j) { omark[c.col[e]] = j; outs[no++] = c.col[e]; }
		qsort(outs, no, sizeof *outs, cmp_int);
		put(&out, "<scc id=\"%d\">\n", j);
		for (i = 0; i < cnt; i++) if (isinp[mb[i]]) put(&out, "<inp>%d</inp>\n", mb[i] + 1);
		for (i = 0; i < no; i++) put(&out, "<out>%d</out>\n", outs[i] + 1);
		for (i = 0; i < cnt; i++) if (!isinp[mb[i]]) put(&out, "<vtx>%d</vtx>\n", mb[i] + 1);
		for (i = 0; i < cnt; i++)
			for (e = c.off[mb[i]]; e < c.off[mb[i] + 1]; e++) edge(&out, mb[i], c.col[e], c.val[e], 0);
		for (i = 0; i < no; i++) {
			int o;
			solve(&c, memb, start + j - 1, 1, sub, j, outs[i], x);
			for (o = 0; o < cnt; o++)
				if (isinp[mb[o]] && x[mb[o]] > 0) edge(&out, mb[o], outs[i], x[mb[o]], 1);
		}
		put(&out, "</scc>\n");
	}
	put(&out, "<prob>%s</prob>\n</scc>\n", num(nb, total));
done:
	free(c.tgt); free(c.off); free(c.col); free(c.val);
	free(reach); free(inner); free(isinp); free(queue); free(comp); free(sub); free(cid); free(size);
	free(start); free(memb); free(grp); free(omark); free(outs); free(tbs); free(x);
	if (out.bad) { free(out.s); return NULL; }
	return out.s;
}

/* Runs check() with '.' as the decimal separator, whatever the process locale. */
static char *check_c(char *text) {
	locale_t cl = newlocale(LC_NUMERIC_MASK, "C", (locale_t)0), old = (locale_t)0;
	char *xml;
	if (cl) old = uselocale(cl);
	xml = check(text);
	if (cl) { uselocale(old); freelocale(cl); }
	return xml;
}

static char *read_file(const char *name) {
	FILE *f = fopen(name, "rb");
	char *s = NULL;
	size_t len = 0, cap = 0, r;
	if (!f) return NULL;
	for (;;) {
		if (grow((void **)&s, &cap, len + 65537, 1)) { free(s); s = NULL; break; }
		r = fread(s + len, 1, 65536, f);
		len += r;
		if (r < 65536) {
			if (ferror(f)) { free(s); s = NULL; }
			else s[len] = 0;
			break;
		}
	}
	fclose(f);
	return s;
}

static jstring answer(JNIEnv *env, char *xml) {
	jstring r = (*env)->NewStringUTF(env, xml ? xml : "");
	free(xml);
	return r;
}

JNIEXPORT jstring JNICALL Java_norbelio_tools_SCCInterface_checkFile(JNIEnv *env, jobject self, jstring jname) {
	char *text, *xml = NULL;
	const char *name;
	(void)self;
	if (!jname) return answer(env, NULL);
	if (!(name = (*env)->GetStringUTFChars(env, jname, NULL))) return NULL;   /* OutOfMemoryError pending */
	text = read_file(name);
	(*env)->ReleaseStringUTFChars(env, jname, name);
	if (text) { xml = check_c(text); free(text); }
	return answer(env, xml);
}

JNIEXPORT jstring JNICALL Java_norbelio_tools_SCCInterface_checkString(JNIEnv *env, jobject self, jstring jtext) {
	char *text, *xml = NULL;
	const char *t;
	(void)self;
	if (!jtext) return answer(env, NULL);
	if (!(t = (*env)->GetStringUTFChars(env, jtext, NULL))) return NULL;
	text = strdup(t);
	(*env)->ReleaseStringUTFChars(env, jtext, t);
	if (text) { xml = check_c(text); free(text); }
	return answer(env, xml);
}
