/*
 * Runs a three-page onboarding pager with a row of three dot indicators and a button. The button
 * advances one page at a time, and on the last page it opens MainActivity and finishes. The
 * page-change callback keeps the dots and the button label in step with the current page, whether
 * the user swipes or taps. Both the callback and the click handler decide what to do by comparing
 * the current position with the adapter's last index.
 */
package com.zenvolix.documentscanner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.zenvolix.documentscanner.R;
import com.zenvolix.documentscanner.adapters.OnboardingPagerAdapter;
import com.zenvolix.documentscanner.databinding.ActivityFirstTimeBinding;

public class FirstTimeActivity extends AppCompatActivity {

    public ActivityFirstTimeBinding binding;
    public ViewPager2 viewPager;
    public OnboardingPagerAdapter pagerAdapter;
    public Button nextButton;
    /**
     * Holds one indicator image per page, sized 3 and filled in onCreate. A page index of 3 or
     * more would leave every dot inactive.
     */
    public ImageView[] dots;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        binding = ActivityFirstTimeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Handle edge-to-edge display by adjusting padding for system bars
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Padding the root by the system bar insets keeps content out from under the status
            // and navigation bars that EdgeToEdge lets the window draw behind.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        viewPager = findViewById(R.id.viewPager);
        nextButton = findViewById(R.id.nextButton);
        dots = new ImageView[3];
        dots[0] = findViewById(R.id.dot1);
        dots[1] = findViewById(R.id.dot2);
        dots[2] = findViewById(R.id.dot3);

        pagerAdapter = new OnboardingPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
                // On the final page, index getItemCount() - 1 (for example 2 with three pages),
                // the button reads Get started; on any other page it reads Next.
                if (position == pagerAdapter.getItemCount() - 1) {
                    nextButton.setText(R.string.get_started);
                } else {
                    nextButton.setText(R.string.next);
                }
            }
        });

        nextButton.setOnClickListener(v -> {
            // Uses the same last-page test as the callback. finish() removes onboarding from the
            // back stack, so pressing Back from MainActivity does not return here.
            if (viewPager.getCurrentItem() == pagerAdapter.getItemCount() - 1) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        // Lights the first dot to match the pager's starting page 0.
        updateDots(0);
    }

    /**
     * Marks only the dot at currentPage as active. For example, currentPage 1 gives inactive,
     * active, inactive.
     */
    public final void updateDots(int currentPage) {
        for (int i = 0; i < dots.length; i++) {
            dots[i].setImageResource(
                    i == currentPage ? R.drawable.dot_active : R.drawable.dot_inactive);
        }
    }
}
