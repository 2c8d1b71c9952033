/*
 * Base for activities whose layout is wrapped in a binding object. onCreate sets the layout from
 * getLayoutId, takes the layout's root view and builds the binding class named as the subclass's
 * type argument. Only then does it call initView, so initView can already use binding.
 */
package com.norbevel.skinnyapp.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import java.lang.reflect.ParameterizedType;

public abstract class BaseActivity<T extends ViewDataBinding> extends Activity {
    public T binding;

    public abstract int getLayoutId();

    public abstract void initView();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The inflated layout's root is the first child of the content frame.
        View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // The binding class is the type argument the subclass gives
        Class<T> bindingClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            // The binding class needs a public constructor taking one View, and the activity's
            // direct superclass must be BaseActivity with a concrete type argument; otherwise
            // onCreate throws.
            this.binding = bindingClass.getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        initView();
    }
}
