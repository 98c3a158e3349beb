/*
 * Adapts a reflective proxy call to a View.OnLongClickListener, passing on the view from the first
 * argument.
 */
package de.peldevel.apk.notifyclean.menu;

import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class LongClickHandler implements InvocationHandler
{
    private View.OnLongClickListener listener;

    public LongClickHandler(View.OnLongClickListener listener) {
        this.listener = listener;
    }

    private boolean dispatchLongClick(View view, int x, int y)
    {
        // The two coordinates are read from the arguments but never passed on to the listener.
        return this.listener.onLongClick(view);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
    {
        // If the arguments are missing or mistyped, or the listener throws, the error is swallowed
        // and null is returned.
        Boolean result = null;
        try
        {
            result = Boolean.valueOf(dispatchLongClick((View)args[0], ((Integer)args[1]).intValue(), ((Integer)args[2]).intValue()));
        }
        catch (Throwable ignored)
        {}
        return result;
    }
}
