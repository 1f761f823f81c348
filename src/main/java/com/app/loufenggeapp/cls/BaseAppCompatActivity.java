package com.app.loufenggeapp.cls;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the secondary screens (settings, content page, update).
 */
public class BaseAppCompatActivity extends AppCompatActivity {
}
