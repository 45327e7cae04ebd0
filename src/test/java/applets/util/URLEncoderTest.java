package applets.util;

import static org.junit.Assert.assertEquals;

import java.net.MalformedURLException;
import java.net.URL;
import org.junit.Test;

public class URLEncoderTest {

	@Test
	public void absoluteUrlStaysParseableWithItsSpaceEscaped() throws Exception {
		assertEquals(new URL("http://host/img/my%20pic.png"), new URL(URLEncoder.encode("http://host/img/my pic.png")));
		String request = "http://host/modules/util.PersistResponse?slash=/&clickable.image.response=q1&response=12,34&id=7";
		assertEquals(request, URLEncoder.encode(request));
	}

	@Test(expected = MalformedURLException.class)
	public void relativePathStaysUnparseable() throws Exception {
		new URL(URLEncoder.encode("img/my pic.png"));
	}
}
