/*
 * Provides fixed string values, each equal to its own field name, in four groups: single
 * upper-case letters, single lower-case letters, part names and directory or suffix pieces. The
 * fields are instance members, so callers read them through an object of this class.
 */
package de.peldevel.apk.notifyclean.config;

/**
 * The letters that names are built from. Each field holds its own name.
 */
public class AlphabetLetters {

	/**
	 * Only the letters listed exist here; a name that needs any other letter, such as E, has no
	 * field to draw on.
	 */
	public final String A = "A", B = "B", C = "C", D = "D", F = "F", G = "G", I = "I", M = "M", N = "N",
			O = "O", P = "P", S = "S", T = "T", U = "U", V = "V";
	public final String b = "b", c = "c", e = "e", g = "g", h = "h", i = "i", l = "l", m = "m", n = "n",
			o = "o", r = "r", t = "t", u = "u", v = "v", w = "w", x = "x", y = "y", z = "z";
	/**
	 * Part names use lower-case letters, plus an Upper form for A, C, O and T, and each value
	 * still equals its field name.
	 */
	public final String partB = "partB", partC = "partC", partD = "partD", partE = "partE", partF = "partF",
			partG = "partG", partH = "partH", partI = "partI", partK = "partK", partL = "partL", partM = "partM",
			partN = "partN", partO = "partO", partP = "partP", partR = "partR", partS = "partS", partT = "partT",
			partU = "partU", partV = "partV", partW = "partW", partX = "partX", partY = "partY", partZ = "partZ",
			partUpperA = "partUpperA", partUpperC = "partUpperC", partUpperO = "partUpperO",
			partUpperT = "partUpperT";
	public final String dirStart = "dirStart", dirRepeat = "dirRepeat", suffixStart = "suffixStart",
			suffixSecond = "suffixSecond", suffixThird = "suffixThird", suffixFourth = "suffixFourth",
			suffixEnd = "suffixEnd";
}
