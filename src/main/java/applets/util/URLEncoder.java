package applets.util;

import java.nio.charset.StandardCharsets;

/**Escapes each character that cannot stand in a URL as %XX of its UTF-8 bytes, and leaves the
URL's own characters (":", "/", "?", "&", "=" and the like) as they are, so a whole URL can be
encoded.*/
public class URLEncoder
{
    private static final String URL_CHARACTERS = ":/?#&=+,;@%.-_~!*'()$" ;


    /**Returns s with every character that a URL cannot hold escaped.*/
    public static String encode(String s)
    {
        StringBuffer sb = new StringBuffer() ;
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8) ;
        for (int i=0; i<bytes.length; i++)
        {
            char c = (char)bytes[i] ;
            // Bytes of a non-ASCII character are negative, so they are never kept.
            if (bytes[i] > 0 && (Character.isLetterOrDigit(c) || URL_CHARACTERS.indexOf(c) >= 0))
            {
                sb.append(c) ;
            }
            else
            {
                sb.append(String.format("%%%02X", bytes[i] & 0xFF)) ;
            }
        }
        return sb.toString() ;
    }
}
