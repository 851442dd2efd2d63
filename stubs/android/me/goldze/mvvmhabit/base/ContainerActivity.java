/* Stand-in for the MVVMHabit library's ContainerActivity (not served): shows the Fragment whose class
 * is named by the "fragment" extra, with the "bundle" extra as its arguments. */
package me.goldze.mvvmhabit.base;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class ContainerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.content + 1);
        setContentView(container);
        if (savedInstanceState != null) return;
        String name = getIntent().getStringExtra("fragment");
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), name);
        fragment.setArguments(getIntent().getBundleExtra("bundle"));
        getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
    }
}
