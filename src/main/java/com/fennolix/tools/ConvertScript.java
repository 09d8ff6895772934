/*
 * Converts between doubles and strings, and transliterates Cyrillic text to Latin letters one
 * character at a time. The string overload of cyrillic2latin walks the input and appends the char
 * overload's result for each character. The output can therefore be longer than the input where
 * one letter maps to two.
 */
package com.fennolix.tools;

public class ConvertScript {

    public String doubleToString (double d)
    {
        return Double.toString(d);
    }

    /**
     * Throws NumberFormatException for text that is not a number, and NullPointerException for
     * null.
     */
    public double stringToDouble (String s){
        return Double.parseDouble(s);
    }

    //convert cyrillic to latin chars
    public static String cyrillic2latin(String cyrillicString)
    {
        // The initial capacity is 20% above the input length, leaving room for two-letter results:
        // for 10 characters it starts at 12, and the builder grows if more is needed. A null input
        // throws at the length call.
        StringBuilder sb = new StringBuilder((int) (cyrillicString.length() * 1.2));
        char cyr;

        //work on each character in our string
        for (int i = 0; i < cyrillicString.length(); i++) {
            cyr = cyrillicString.charAt(i);
            //form a string and keep appending
            sb.append(cyrillic2latin(cyr));
        }

        //return our generated latin string
        return sb.toString();
    }
    /**
     * Maps each letter in the switch to its Latin counterpart, some to two characters, e.g. 'Љ' to
     * "Lj" and 'џ' to "dž". So "Ниш" becomes "Niš".
     */
    public static String cyrillic2latin(char cyrillic) {
        String latin;
        switch (cyrillic)
        {
            case 'А': latin = "A"; break;
            case 'а': latin = "a"; break;
            case 'Б': latin = "B"; break;
            case 'б': latin = "b"; break;
            case 'В': latin = "V"; break;
            case 'в': latin = "v"; break;
            case 'Г': latin = "G"; break;
            case 'г': latin = "g"; break;
            case 'Д': latin = "D"; break;
            case 'д': latin = "d"; break;
            case 'Ђ': latin = "Đ"; break;
            case 'ђ': latin = "đ"; break;
            case 'Е': latin = "E"; break;
            case 'е': latin = "e"; break;
            case 'Ж': latin = "Ž"; break;
            case 'ж': latin = "ž"; break;
            case 'З': latin = "Z"; break;
            case 'з': latin = "z"; break;
            case 'И': latin = "I"; break;
            case 'и': latin = "i"; break;
            case 'Ј': latin = "J"; break;
            case 'ј': latin = "j"; break;
            case 'К': latin = "K"; break;
            case 'к': latin = "k"; break;
            case 'Л': latin = "L"; break;
            case 'л': latin = "l"; break;
            case 'Љ': latin = "Lj"; break;
            case 'љ': latin = "lj"; break;
            case 'М': latin = "M"; break;
            case 'м': latin = "m"; break;
            case 'Н': latin = "N"; break;
            case 'н': latin = "n"; break;
            case 'Њ': latin = "Nj"; break;
            case 'њ': latin = "nj"; break;
            case 'О': latin = "O"; break;
            case 'о': latin = "o"; break;
            case 'П': latin = "P"; break;
            case 'п': latin = "p"; break;
            case 'Р': latin = "R"; break;
            case 'р': latin = "r"; break;
            case 'С': latin = "S"; break;
            case 'с': latin = "s"; break;
            case 'Т': latin = "T"; break;
            case 'т': latin = "t"; break;
            case 'Ћ': latin = "Ć"; break;
            case 'ћ': latin = "ć"; break;
            case 'У': latin = "U"; break;
            case 'у': latin = "u"; break;
            case 'Ф': latin = "F"; break;
            case 'ф': latin = "f"; break;
            case 'Х': latin = "H"; break;
            case 'х': latin = "h"; break;
            case 'Ц': latin = "C"; break;
            case 'ц': latin = "c"; break;
            case 'Ч': latin = "Č"; break;
            case 'ч': latin = "č"; break;
            case 'Ш': latin = "Š"; break;
            case 'ш': latin = "š"; break;
            case 'Џ': latin = "Dž"; break;
            case 'џ': latin = "dž"; break;
            // Any character not listed, such as digits, spaces or Latin letters, is returned
            // unchanged whatever its case.
            default:
                if (Character.isLowerCase(cyrillic)) {
                    latin = Character.toString(cyrillic);
                }
                else {
                    latin = Character.toString(cyrillic);
                }
                break;
        }
        return latin;
    }


}
