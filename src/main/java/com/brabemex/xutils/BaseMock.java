/*
 * JUnit 4 base class whose @Before hook creates the response and writer mocks afresh before every
 * test. mockHttpServletResponse then stubs getWriter to return the writer mock, so call it after
 * that hook.
 */
package com.brabemex.xutils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;

public abstract class BaseMock {

    @Mock
    protected HttpServletResponse httpServletResponse;

    @Mock
    protected PrintWriter printWriter;

    @Before
    public void initMocks() {
        MockitoAnnotations.initMocks(this);
    }

    protected void mockHttpServletResponse() throws Exception {
        Mockito.when(httpServletResponse.getWriter()).thenReturn(printWriter);
    }
}
