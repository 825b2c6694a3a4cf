package oracle.rdf.kv.client.jena;

/**
 * Hashing helper used by the Oracle NoSQL RDF client.
 */
class OracleNoSqlRdfUtil {

  /*
       hashlittle2-style mixing: produces 2 32-bit hash values combined
       into one 64-bit value.
   */
  private static final int KU = 0xdeadbeef;

  /**
   * hash64 - hash a small string into a 64-bit value.
   * 
   * @param x - the string to hash.
   * @param o - start offset (inclusive) within the string
   * @param e - end offset (exclusive) within the string
   * @param seed - the 32 MSBits is used as "second ulong32 to prime the hash"
   * @return a 64 bit hash value
   */
  public static long hash64(CharSequence x, int o, int e, long seed) {

    int a, b, c;
    // The low 32 bits of the seed start all three lanes; the high 32 bits are added to c only.
    a = b = c = KU + (((int) seed));
    c += (int) (seed >>> 32);
    int pos = o;
    boolean previous = true;

    while (pos < e) {
      previous = false;
      char x1 = x.charAt(pos++);

      // A surrogate pair is read as one code point. A high surrogate at the very end of the range
      // is added as its char value.
      a = a + ((Character.isHighSurrogate(x1) && pos < e) ? Character
          .toCodePoint(x1, x.charAt(pos++)) : (int) x1);

      // Leaving after any lane skips the block mix and leaves previous false, so the final mix
      // runs.
      if (pos >= e) {
        break;
      }
      x1 = x.charAt(pos++);

      b = b + ((Character.isHighSurrogate(x1) && pos < e) ? Character
          .toCodePoint(x1, x.charAt(pos++)) : (int) x1);

      if (pos >= e) {
        break;
      }
      x1 = x.charAt(pos++);

      c = c + ((Character.isHighSurrogate(x1) && pos < e) ? Character
          .toCodePoint(x1, x.charAt(pos++)) : (int) x1);

      if (pos >= e) {
        break;
      }

      a -= c;
      // Java masks int shift counts to 5 bits, so >>> (-4) shifts by 28 and the pair is a 32-bit
      // rotate left by 4.
      a ^= (c << 4 | c >>> (-4));
      c += b;
      b -= a;
      b ^= (a << 6 | a >>> (-6));
      a += c;
      c -= b;
      c ^= (b << 8 | b >>> (-8));
      b += a;
      a -= c;
      a ^= (c << 16 | c >>> (-16));
      c += b;
      b -= a;
      b ^= (a << 19 | a >>> (-19));
      a += c;
      c -= b;
      c ^= (b << 4 | b >>> (-4));
      b += a;
      previous = true;
    }
    // final mixing when the input ended in the middle of a block
    if (!previous) {
      c ^= b;
      c -= (b << 14 | b >>> (-14));
      a ^= c;
      a -= (c << 11 | c >>> (-11));
      b ^= a;
      b -= (a << 25 | a >>> (-25));
      c ^= b;
      c -= (b << 16 | b >>> (-16));
      a ^= c;
      a -= (c << 4 | c >>> (-4));
      b ^= a;
      b -= (a << 14 | a >>> (-14));
      c ^= b;
      c -= (b << 24 | b >>> (-24));
    }

    // c is sign-extended before the add, so a negative c borrows from b's half; for example, b = 1
    // and c = -1 give 4294967295.
    return ((long) b << 32) + c;
  }

}
