/*
 * Checks that the kindergarten note survives the loss of in-memory state: after clearAll, a new
 * BaseApplication attached to the same base context reads back the text that setNkNote stored.
 */
package com.valritia.productions.gardenworld.mcheck;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class BaseApplicationTest extends AppTestCase {

    @Test
    public void keptNoteIsReadBackByANewApplicationInstance() {
        BaseApplication app = BaseApplication.getInstance();
        app.setNkNote("阳光幼儿园欢迎您！");
        // a restarted app starts with nothing in memory
        app.clearAll();

        BaseApplication restarted = new BaseApplication();
        // attachBaseContext is protected, so it is called through reflection to give the new
        // instance the running app's base context without starting a second application.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        assertEquals("阳光幼儿园欢迎您！", restarted.getNkNote());
    }
}
