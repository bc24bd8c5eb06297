/*
 * Test screen that injects two InputLayout fields, name and password, and registers them with the
 * parent AppInputActivity through loadInputLayout; onInputFinish accepts every field by returning
 * true.
 */
package com.velremex.android.ui;

import android.os.Bundle;

import com.velremex.android.view.InputLayout;

import org.zw.android.framework.ioc.InjectCore;
import org.zw.android.framework.ioc.InjectLayout;
import org.zw.android.framework.ioc.InjectView;

@InjectLayout(layout = R.layout.ac_input_test_layout)
public class InputTestActivity extends AppInputActivity {

    @InjectView(id = R.id.input_name)
    InputLayout name;
    
    @InjectView(id = R.id.input_password)
    InputLayout pwd;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectCore.injectUIProperty(this);
        
        // Must run after injectUIProperty, since both fields stay null until injection fills them.
        loadInputLayout(name, pwd);
    }

    @Override
    public boolean onInputFinish(int rid, String content) {
        return true;
    }
    
}
