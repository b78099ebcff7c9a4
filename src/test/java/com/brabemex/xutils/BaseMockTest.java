/*
 * Checks that the inherited httpServletResponse mock returns null from getWriter until
 * mockHttpServletResponse stubs it to hand back the printWriter mock.
 */
package com.brabemex.xutils;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.mockito.Mockito;

public class BaseMockTest extends BaseMock {

    @Test
    public void getWriterGivesThePrintWriterMockOnlyAfterMocking() throws Exception {
        assertNull(httpServletResponse.getWriter());

        mockHttpServletResponse();
        httpServletResponse.getWriter().print("ok");
        Mockito.verify(printWriter).print("ok");
    }
}
