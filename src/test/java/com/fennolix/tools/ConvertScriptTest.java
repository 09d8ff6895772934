/*
 * Checks Cyrillic to Latin conversion of Serbian names. Љ, Њ and Џ each become two Latin letters,
 * Ђ becomes Đ, and Latin letters and digits already in the input pass through unchanged.
 */
package com.fennolix.tools;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ConvertScriptTest {

    @Test
    public void cirilicaULatinicu() {
        assertEquals("Ljubljanska", ConvertScript.cyrillic2latin("Љубљанска"));
        assertEquals("Njegoševa", ConvertScript.cyrillic2latin("Његошева"));
        assertEquals("Džordža Vašingtona", ConvertScript.cyrillic2latin("Џорџа Вашингтона"));
        assertEquals("Karađorđev park", ConvertScript.cyrillic2latin("Карађорђев парк"));
        assertEquals("Blok 45 - Đ", ConvertScript.cyrillic2latin("Blok 45 - Ђ"));
    }
}
