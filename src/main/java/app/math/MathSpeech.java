package app.math;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

/**
 * Utility class for local math speech preprocessing in Android.
 * Local text manipulation for speech.
 */
public abstract class MathSpeech {

    /**
     * Turns HTML math markup into text for speech in fixed stages: a regex pass over the rules
     * below, three table formatters, lookup of raw characters, entity decoding with tag stripping,
     * a second regex pass for input judged largely text, then a currency formatter. Each stage
     * works on the output of the one before.
     */
    public static String toSpeech(String input){
        String inputString = input;
        String unicodeText = null;

        // Insertion order is the order the rules run, and several depend on it. "&#179&radic;"
        // must run before "&radic;", or it would become "&#179 square root of". Every key is
        // compiled as a case-insensitive regex and every value is a replacement string, so a '$'
        // or '\' in a new value needs escaping.
        LinkedHashMap<String,String> replacements = new LinkedHashMap<>();
        replacements.put("&#179&radic;", " cube root of ");
        // The lookbehind is bounded at 10 because Java rejects unbounded lookbehind. "2 * x"
        // becomes "2  multiplied by  x".
        replacements.put( "(?<=[a-z0-9\\s]{0,10})\\*(?=[a-z0-9\\s]+)", " multiplied by ");
        replacements.put("&radic;", " square root of ");
        replacements.put("&#177;", " plus or minus ");
        replacements.put("&#215;", " multiplied by ");
        replacements.put("&#247;", " divided by ");
        replacements.put("&#402;", " function of ");
        replacements.put("&#945;", " alpha ");
        replacements.put("&#952;", " theta ");
        replacements.put("&#969;", " omega ");
        replacements.put("&#966;", " phi ");
        replacements.put("&#947;", " gamma ");
        replacements.put("&#948;", " delta ");
        replacements.put("&#949;", " epsilon ");
        replacements.put("&#950;", " zeta ");
        replacements.put("&#963;", " sigma ");
        replacements.put("&#946;", " beta ");
        replacements.put("&#954;", " kappa ");
        replacements.put("&#955;", " lamda ");
        replacements.put("&#956;", " mu ");
        replacements.put("&#961;", " rho ");
        replacements.put("&#960;", " pi ");
        replacements.put("&#957;", " nu ");
        replacements.put("&#958;", " xi ");
        replacements.put("&#951;", " eta ");
        replacements.put("&#964;", " tau ");

        replacements.put("&#8592;", " comes from ");
        replacements.put("&#8594;", " leads to ");
        replacements.put("&#8593;", " points to ");
        replacements.put("&#8595;", " points to ");
        replacements.put("&#8596;", " comes from and leads to ");
        replacements.put("&#8656;", " comes from ");
        replacements.put("&#8658;", " leads to ");
        replacements.put("&#8659;", " points to ");
        replacements.put("&#8657;", " points to ");
        replacements.put("&#8660;", " comes from and leads to ");

        replacements.put("&#8476;", " is a real number ");
        replacements.put("&#8482;", " trade mark ");
        replacements.put("&#8704;", " for all ");
        replacements.put("&#8706;", " is partially ");
        replacements.put("&#8711;", " nabla ");
        replacements.put("&#8707;", " exists ");
        replacements.put("&#8709;", " is empty ");
        replacements.put("&#8712;", " is an element of ");
        replacements.put("&#8713;", " not an element of ");

        replacements.put("&#8721;", " summation of ");
        replacements.put("&#8719;"," product of ");
        replacements.put("&#8730;", " square root of ");
        replacements.put("&#8733;", " is proportional to ");
        replacements.put("&#8734;", " infinity ");
        replacements.put("&#8736;", " angle ");
        replacements.put("&#8745;", " intersection ");
        replacements.put("&#8746;", " union ");
        replacements.put("&#8756;", " therefore ");
        replacements.put("&#8747;", " integral of ");
        replacements.put("&#8776;", " almost equal to ");
        replacements.put("&#8800;", " not equal to ");
        replacements.put("&#8801;", " equivalent to ");




        replacements.put("&#8805;", " is greater than or equal to ");
        // A ">=" followed by '<' is skipped here, so ">=<" between two tags is left for the "is
        // equal to" rule further down.
        replacements.put("\\>\\=(?!\\s*\\<)", " is greater than or equal to ");
        replacements.put("&#8804;", " is less than or equal to ");
        replacements.put("\\<\\=", " is less than or equal to ");

        replacements.put("&#8834;", " is subset of ");
        replacements.put("&#8835;", " is superset of ");
        replacements.put("&#8836;", " is not subset of ");
        replacements.put("&#8838;", " is subset or equal to ");
        replacements.put("&#8839;", " is superset or equal to ");

        replacements.put("&#8853;", " plus operation ");
        replacements.put("&#8855;", " times operation ");
        replacements.put("&#8869;", " is perpendicular to ");
        replacements.put("&#178;", " raised to the power 2 ");
        replacements.put("&#179;", " raised to the power 3 ");

        replacements.put("&#176;", " degree ");
        replacements.put("&#916;", " delta ");
        replacements.put("&#937;", " omega ");

        replacements.put("&#8358;", " naira ");


        replacements.put("&#8636;", " is a product of ");
        replacements.put("&#8637;", " is a product of ");
        replacements.put("&#8640;", " produces ");
        replacements.put("&#8641;", " produces ");
        replacements.put("&#8651;", " produces and results from ");
        replacements.put("&#8652;", " produces and results from ");
        replacements.put("&#8486;", " ohm ");

        // A full stop before each closing cell tag makes neighbouring cells read as separate
        // sentences once the tags are stripped.
        replacements.put("</td\\>", ". </td>");


        // These match an operator standing alone between two tags, e.g. "</td> = <td>". The angle
        // brackets are kept so the tags are still removed later.
        replacements.put(">\\s*\\=\\s*\\<", "> is equal to <");
        replacements.put(">\\s*\\-\\s*\\<", "> minus <");
        replacements.put(">\\s*/\\s*\\<", "> over <");

        // The en dash becomes a hyphen here so the minus rules below catch it.
        replacements.put("\u2013", "-");
        // A '<' followed by whitespace, a sign or a digit is a comparison, not a tag. It must be
        // spoken now because decodeEntities later deletes everything from a '<' to the next '>'.
        // This runs after the tag-to-tag rules above, which need that '<'.
        replacements.put("<(?=[\\s\\+\\-\\d])", " less than");

        // Leading whitespace is required so hyphenated words are left alone. " - 5" becomes "
        // minus 5".
        replacements.put("\\s-\\s*(?=[\\d<>&])", " minus ");
        replacements.put("(?<=\\d)\\s+[xX]\\s+(?=\\d)", " multiplied by ");

        // A superscript "o" or "0" is a degree sign. This must run before the generic superscript
        // rule, which would read it as a power.
        replacements.put("<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:-6px;font-size:13px;\">\\s*[o0]","<span > degree ");
        replacements.put("</span>/<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:4px;font-size:13px;\">",
                " / ");
        // Rewriting these to a bare span stops the power rule below from matching them.
        replacements.put("\\s+<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:-6px;font-size:13px;\">"," <span> ");
        replacements.put("</span>/<span\\sstyle\\=\"position:relative;left:-3px;top:7px;font-size:15px;\">"," / ");
        replacements.put("\\s*<span\\sstyle\\=\"position:\\srelative;left:3px;top:-7px;\\sfont-size:15px;\">"," <span> ");

        replacements.put("<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:-6px;font-size:13px;\">", " <span style=\"margin: 0;padding:0;position:relative;top:-6px;font-size:13px;\"> raised to the power of ");
        // This comes after the superscript rule, so the superscript style it inserts is not
        // rewritten a second time.
        replacements.put("<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:4px;font-size:13px;\">", " <span style=\"margin: 0;padding:0;position:relative;top:-6px;font-size:13px;\"> to base ");
        // This runs after the span fraction rules, which leave " / " between the parts. Both "3/4"
        // and "3 / 4" become "3 over 4".
        replacements.put("(?<=\\d)\\s*/\\s*(?=\\d+)", " over ");




        // Three or more underscores, as used for a blank, are read as " dash ".
        replacements.put("_{3,}", " dash ");




        Iterator<String> i = replacements.keySet().iterator();

        while (i.hasNext()){
            String key = i.next();
            inputString = Pattern.compile(key, Pattern.CASE_INSENSITIVE).matcher(inputString).
                    replaceAll(replacements.get(key));
        }

        // The lookbehind is a fixed literal, as Java requires. "." does not cross line breaks, so
        // a table spread over several lines is not matched. The three patterns differ only in the
        // table and first-cell styles.
        String tableRegEx = "(?<=\\<table\\salign\\=\"left\"\\scellpadding\\=\"4\"\\scellspacing=\"0\"\\sstyle\\=\"position:\\srelative;border-collapse:collapse;\"\\" +
                ">\\<tr\\>\\<td\\sstyle\\=\"text-align:center;\"\\>)(.+)?(?=\\</table\\>)";

        // tables of three known layouts, each read out by its own formatter type
        inputString  = new ExpressionFormatter(tableRegEx,1).replaceMath(inputString);
        tableRegEx = "(?<=\\<table\\salign\\=\"left\"\\scellpadding\\=\"4\"\\scellspacing\\=\"0\"\\sstyle\\=\"border-left:2px\\ssolid\\sblack;border-right:2px\\ssolid\\sblack;position:\\srelative;border-collapse:collapse;\"\\" +
                ">\\<tr\\>\\<td\\sstyle\\=\"text-align:center;\"\\>)(.+)?(?=\\</table\\>)";
        inputString  = new ExpressionFormatter(tableRegEx,2).replaceMath(inputString);
        tableRegEx = "(?<=\\<table\\salign\\=\"left\"\\scellpadding\\=\"4\"\\scellspacing\\=\"0\"\\sstyle\\=\"position:\\srelative;border-collapse:collapse;\"\\" +
                ">\\<tr\\>\\<td\\sstyle\\=\"border:1px\\ssolid\\sblack;text-align:center;\"\\>)(.+)?(?=\\</table\\>)";
        inputString  = new ExpressionFormatter(tableRegEx,3).replaceMath(inputString);

        StringBuilder replacedString = new StringBuilder();
        int stringLength = inputString.length();
        // A character above 256 whose numeric reference is a rule key is replaced by its spoken
        // text; for example 'π' (960) gives " pi ". Characters at or below 256, such as '×' (215),
        // pass through unchanged. Surrogate halves never match, since the loop reads single chars.
        for(int c =0; c < stringLength;c++) {
            char charAt = inputString.charAt(c);
            int charToInt = charAt;
            if(charToInt > 256 && replacements.containsKey("&#"+charToInt+";")){
                replacedString.append(replacements.get("&#"+charToInt+";"));
            }else{
                replacedString.append(charAt);
            }
        }

        // A reference the first pass missed, such as a hex one, is decoded here to its character
        // and is not replaced by a word.
        unicodeText = MathSpeech.decodeEntities(replacedString.toString());

        // The same map now holds the second rule set, which is used only when the input is judged
        // largely text.
        replacements.clear();

        replacements.put("!", " factorial ");
        replacements.put("\\slog(?=\\d+)", " log ");

        replacements.put("\\((?=[\\w\\+\\-/\\s,]{1,10}\\))", "(open bracket ");
        replacements.put("(?<=\\(open bracket [\\w\\+\\-/\\s,]{1,10})\\)", " close bracket) ");

        // Tags are gone by now, so any remaining '<', '>' or '-' is an operator, including those
        // decoded from "&lt;" and "&gt;"; a '-' between two letters joins a hyphenated word.
        replacements.put(">" , " greater than ");
        replacements.put("<" , " less than ");
        replacements.put("(?<![a-z])\\-|\\-(?![a-z])" , " minus ");

        replacements.put("(\\sno\\.\\sof\\s)|(^\\sno\\.\\sof\\s)|(\\sno\\sof\\s)|(^\\sno\\sof\\s)", " number of ");

        // This removes digit runs, lowercase single letters other than a and i set off by
        // whitespace, and the literal sequence "+-=". The second pass runs if under 95% of the
        // length remains or more than 10 characters were removed. A 100-char text with 6 digits
        // keeps 94%; a 300-char text with 12 digits keeps 96% but loses 12. An empty string gives
        // 0/0, which is NaN, so both tests fail and the pass is skipped.
        int strLength = unicodeText.length();
        String cleanedMath = unicodeText.replaceAll("(\\d+)|(\\s+[b-hj-z]\\s+)|(\\+\\-\\=)", "");
        int cleanedStrlength = cleanedMath.length();
        double noMathCharPercent = cleanedStrlength * 100.0/(strLength*1.0 );
        Boolean largelyText = (noMathCharPercent < 95.0) ? true : (strLength - cleanedStrlength > 10) ? true : false;
        if(largelyText) {
            i = replacements.keySet().iterator();
            while (i.hasNext()) {
                String key = i.next();
                unicodeText = Pattern.compile(key, Pattern.CASE_INSENSITIVE).matcher(unicodeText).
                        replaceAll(replacements.get(key));
            }
        }

        // The pattern needs whitespace both before and after the currency word or '$'. Group 1 is
        // the currency and group 2 the amount with its commas and dots.
        return (new ExpressionFormatter("\\s(naira|dollar|\\$)\\s+([\\w,\\.]+)",4).
                replaceMath(unicodeText));

    }
    /**
     * Strips the markup of the given string, turning line breaks into
     * newlines, then replaces the HTML character references
     * (numeric ones and the named ones in {@link #entities})
     * with the characters they stand for.
     */

    public static String decodeEntities(String s) {
        // Whitespace directly between a '>' and the next '<' is dropped, e.g. "</td>\n  <td>"
        // becomes "</td><td>".
        s = s.replaceAll("(>|$)(\\s|\\n|\\r)+<", "><");
        // This matches <br>, <br/> and <br /> in all-lower or all-upper case, but not mixed case.
        s = s.replaceAll("<(br|BR)\\s{0,1}\\/{0,1}>", "\n");
        // A '<' with no closing '>' removes everything up to the end of the string. Tags go before
        // references are decoded, so a '<' decoded from "&lt;" stays as text.
        s = s.replaceAll("<[^>]*(>|$)", "");
        // The writer is created only once a reference is replaced. j marks the start of text not
        // yet copied. i sits just after a candidate '&' and starts at 1 so charAt(i - 1) is valid.
        StringWriter writer = null;
        int len = s.length();
        int i = 1;
        int j = 0;
        for (; i < len; ) {// look for a character reference right after an '&'
            if (s.charAt(i - 1) != '&') {
                i++;
                continue;
            }
            /*
             * got a possible start, look for an
             * end, but don't go past a possible
             * end
             */
            int k = i;
            // The ';' may be at most 6 characters after the '&', so a name or number holds 2 to 6
            // characters. "&#8592;" fits, but "&#128512;" and any name longer than 6 are left as
            // text. Decimal values therefore top out at 99999 and hex at 0xFFFF.
            int l = i + 6 + 1;
            for (; k < len && k < l; k++)
                if (s.charAt(k) == ';')
                    break;

            if (k == len || k < i + 2 || k == l) { // no ';' close enough, or nothing between '&' and ';'
                i++;
                continue;
            }
            // k is at least i + 2, so digitStart still lies before the ';'.
            if (s.charAt(i) == '#') { // hex or integer reference
                int digitStart = i + 1;
                int radix;
                char c1 = s.charAt(digitStart);
                //where a reference starts with (#) character, we look for the next character after the &#, if it is an 'x' we look for an integer
                //(base 16) else we look for an integer (base 10)
                if (c1 == 'x' || c1 == 'X') {
                    radix = 16;
                    digitStart++;
                } else {
                    radix = 10;
                }
                // An empty or malformed number, e.g. "&#x;" or "&#12a;", leaves the text as it is
                // and moves on one character.
                try {
                    //parse the digits up to the ';'
                    int codePoint = Integer.parseInt(s.substring(digitStart, k), radix);
                    // if the integer can be parsed, then we add the character at that provided hex / integer position
                    if (writer == null)
                        writer = new StringWriter(s.length());
                    writer.append(s.substring(j, i - 1));
                    // Values from 65536 to 99999 need a surrogate pair.
                    if (codePoint > Character.MAX_VALUE) {
                        //Converts the value of a specified Unicode code point to its UTF-16 encoded form.
                        char chars[] = Character.toChars(codePoint);
                        writer.write(chars[0]);
                        writer.write(chars[1]);
                    } else {
                        writer.write(codePoint);
                    }
                } catch (NumberFormatException _ex) {
                    i++;
                    continue;
                }
                i = k + 1;
                j = i;
                continue;
            }
            // named reference
            Object entity = entities.get(s.substring(i, k));
            if (entity != null) { //if entity not null, then create a string_writer and copy the string till xter just before '&' before appending the reference
                if (writer == null)
                    writer = new StringWriter(s.length());
                writer.append(s.substring(j, i - 1));
                writer.append(((CharSequence) entity));
                i = k + 1;
                j = i;
            } else { //move further by just 1 character till end of String
                i++;
            }
        }
        //if anything was replaced, copy the rest after the last reference
        if (writer != null) {
            writer.append(s.substring(j, len));
            s = writer.toString();
        }
        return s;
    }


    /**
     * Provides the lookup table to retrieve a character value from its HTML encoded reference.
     */
    public static final HashMap entities=new HashMap();

    static {
        // Pairs are {character, name}. The map goes from the name, without '&' and ';', to the
        // character as a String. decodeEntities casts values to CharSequence and only finds names
        // up to 6 characters long, which anything added here must respect.
        final String[][] builtIn = {
                {"\"", "quot"},
                {"&", "amp"},
                {"<", "lt"},
                {">", "gt"},
                {"\u00A0", "nbsp"},
                {"\u00A1", "iexcl"},
                {"\u00A2", "cent"},
                {"\u00A3", "pound"},
                {"\u00A4", "curren"},
                {"\u00A5", "yen"},
                {"\u00A6", "brvbar"},
                {"\u00A7", "sect"},
                {"\u00A8", "uml"},
                {"\u00A9", "copy"},
                {"\u00AA", "ordf"},
                {"\u00AB", "laquo"},
                {"\u00AC", "not"},
                {"\u00AD", "shy"},
                {"\u00AE", "reg"},
                {"\u00AF", "macr"},
                {"\u00B0", "deg"},
                {"\u00B1", "plusmn"},
                {"\u00B2", "sup2"},
                {"\u00B3", "sup3"},
                {"\u00B4", "acute"},
                {"\u00B5", "micro"},
                {"\u00B6", "para"},
                {"\u00B7", "middot"},
                {"\u00B8", "cedil"},
                {"\u00B9", "sup1"},
                {"\u00BA", "ordm"},
                {"\u00BB", "raquo"},
                {"\u00BC", "frac14"},
                {"\u00BD", "frac12"},
                {"\u00BE", "frac34"},
                {"\u00BF", "iquest"},
                {"\u00C0", "Agrave"},
                {"\u00C1", "Aacute"},
                {"\u00C2", "Acirc"},
                {"\u00C3", "Atilde"},
                {"\u00C4", "Auml"},
                {"\u00C5", "Aring"},
                {"\u00C6", "AElig"},
                {"\u00C7", "Ccedil"},
                {"\u00C8", "Egrave"},
                {"\u00C9", "Eacute"},
                {"\u00CA", "Ecirc"},
                {"\u00CB", "Euml"},
                {"\u00CC", "Igrave"},
                {"\u00CD", "Iacute"},
                {"\u00CE", "Icirc"},
                {"\u00CF", "Iuml"},
                {"\u00D0", "ETH"},
                {"\u00D1", "Ntilde"},
                {"\u00D2", "Ograve"},
                {"\u00D3", "Oacute"},
                {"\u00D4", "Ocirc"},
                {"\u00D5", "Otilde"},
                {"\u00D6", "Ouml"},
                {"\u00D7", "times"},
                {"\u00D8", "Oslash"},
                {"\u00D9", "Ugrave"},
                {"\u00DA", "Uacute"},
                {"\u00DB", "Ucirc"},
                {"\u00DC", "Uuml"},
                {"\u00DD", "Yacute"},
                {"\u00DE", "THORN"},
                {"\u00DF", "szlig"},
                {"\u00E0", "agrave"},
                {"\u00E1", "aacute"},
                {"\u00E2", "acirc"},
                {"\u00E3", "atilde"},
                {"\u00E4", "auml"},
                {"\u00E5", "aring"},
                {"\u00E6", "aelig"},
                {"\u00E7", "ccedil"},
                {"\u00E8", "egrave"},
                {"\u00E9", "eacute"},
                {"\u00EA", "ecirc"},
                {"\u00EB", "euml"},
                {"\u00EC", "igrave"},
                {"\u00ED", "iacute"},
                {"\u00EE", "icirc"},
                {"\u00EF", "iuml"},
                {"\u00F0", "eth"},
                {"\u00F1", "ntilde"},
                {"\u00F2", "ograve"},
                {"\u00F3", "oacute"},
                {"\u00F4", "ocirc"},
                {"\u00F5", "otilde"},
                {"\u00F6", "ouml"},
                {"\u00F7", "divide"},
                {"\u00F8", "oslash"},
                {"\u00F9", "ugrave"},
                {"\u00FA", "uacute"},
                {"\u00FB", "ucirc"},
                {"\u00FC", "uuml"},
                {"\u00FD", "yacute"},
                {"\u00FE", "thorn"},
                {"\u00FF", "yuml"}
        };

        for (String[] pair : builtIn) {
            entities.put(pair[1].toString(), pair[0]);
        }
    }
}
