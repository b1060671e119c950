package se.drarezo.pager.tags;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import se.drarezo.pager.R;
import se.drarezo.pager.databinding.ActivitySectagBinding;
import se.drarezo.ui.WizardPageHost;

/**
 * Wizard that programs a SecTag: pick a user, then scan the tag to write.
 */
public class SecTagActivity extends AppCompatActivity implements WizardPageHost {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySectagBinding binding = ActivitySectagBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the pages itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentLayout, new SecTagSelectUserFragment(), SecTagSelectUserFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the given page in place of the current one; back returns to the current one.
     */
    @Override
    public void onNext(Fragment currentFragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentLayout, currentFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBack() {
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            finish();
        }
    }

    /**
     * The last page shows its result when it calls this, so the wizard closes 3 s later.
     */
    @Override
    public void onFinish() {
        handler.postDelayed(this::finish, 3000);
    }
}
