package com.zalrirex.sleeptracker.Main.Settings;

import android.app.Activity;

public class SettingsUI extends Activity {
}
