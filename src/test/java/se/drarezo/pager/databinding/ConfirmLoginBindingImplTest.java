/*
 * Inflates the confirm-login layout with DataBindingUtil under Robolectric and checks the binding
 * it gets back. The binding must be the generated ConfirmLoginBindingImpl, and its two icon text
 * views must hold the expected glyph strings. Each view field must be the same object that
 * findViewById returns from the root, and the root must carry the binding under the data-binding
 * tag.
 */
package se.drarezo.pager.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import se.drarezo.pager.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfirmLoginBindingImplTest {
    @Test
    public void dataBindingUtilBindsTheProcessedLayout() {
        ConfirmLoginBinding bound = DataBindingUtil.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()),
                R.layout.activity_confirm_login, null, false);
        // The cast throws ClassCastException if DataBindingUtil returns any other
        // ConfirmLoginBinding subclass, so the test also pins which implementation is generated.
        ConfirmLoginBindingImpl binding = (ConfirmLoginBindingImpl) bound;
        View root = binding.getRoot();
        binding.executePendingBindings();

        assertEquals("\ue3b1", binding.fontIconTextView.getText().toString());
        assertEquals("\ue002", binding.securityAdviceIcon.getText().toString());
        assertSame(root.findViewById(R.id.headerTextView), binding.headerTextView);
        assertSame(root.findViewById(R.id.yesButton), binding.yesButton);
        assertSame(root.findViewById(R.id.noButton), binding.noButton);
        assertSame(root.findViewById(R.id.securityAdviceTextView), binding.securityAdviceTextView);
        // DataBindingUtil.getBinding later finds a binding from its root through this tag.
        assertSame(binding, root.getTag(androidx.databinding.library.R.id.dataBinding));
    }
}
