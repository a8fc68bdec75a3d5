/*
 * Screen where the user picks the kind of macro item to add. onCreate reads the nesting depth and
 * the macro group from the intent, hides the entries not allowed there, and registers this
 * activity as click listener for every entry. A click on a known entry returns RESULT_OK with an
 * integer "selection" code and closes the screen. Leaving with back or Up sets no result, so the
 * caller gets the default cancelled outcome.
 */
package com.welrovio.touchmacro.pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import macro.MacroGroups;

import l2.AddMacroItemsBinding;

import java.util.Objects;

public class AddMacroItems extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read from the "depth" extra, default 0; any value above 0 hides the block and condition
     * entries.
     */
    int depth;
    /**
     * Read from the "macro_group" extra, default 0, and tested with MacroGroups.isLimitedGroup.
     */
    int macroGroup;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = new Intent();
        switch (id) {
            case 2131296736:
                intent.putExtra("selection", 3);
                setResult(RESULT_OK, intent);
                finish();
                return;
            case 2131296737:
                intent.putExtra("selection", 1);
                setResult(RESULT_OK, intent);
                finish();
                return;
            case 2131296738:
                intent.putExtra("selection", 10);
                setResult(RESULT_OK, intent);
                finish();
                return;
            case 2131296739:
                intent.putExtra("selection", 8);
                setResult(RESULT_OK, intent);
                finish();
                return;
            case 2131296740:
                intent.putExtra("selection", 2);
                setResult(RESULT_OK, intent);
                finish();
                return;
            case 2131296741:
                intent.putExtra("selection", 7);
                setResult(RESULT_OK, intent);
                finish();
                return;
            case 2131296742:
                intent.putExtra("selection", 4);
                setResult(RESULT_OK, intent);
                finish();
                return;
            case 2131296743:
                intent.putExtra("selection", 40);
                setResult(RESULT_OK, intent);
                finish();
                return;
            case 2131296744:
                intent.putExtra("selection", 6);
                setResult(RESULT_OK, intent);
                finish();
                return;
            case 2131296745:
                intent.putExtra("selection", 5);
                setResult(RESULT_OK, intent);
                finish();
                return;
            case 2131296746:
                intent.putExtra("selection", 9);
                setResult(RESULT_OK, intent);
                finish();
                return;
            // An unlisted id leaves the screen open and sets no result.
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddMacroItemsBinding binding = AddMacroItemsBinding.inflate(getLayoutInflater());
        ActionBar actionBar = getSupportActionBar();
        // Throws NullPointerException when the theme provides no action bar, instead of failing
        // later on the call below.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(binding.getRoot());
        setTitle(R.string.new_macro_item);
        this.depth = getIntent().getIntExtra("depth", 0);
        this.macroGroup = getIntent().getIntExtra("macro_group", 0);
        // Hides the block and condition entries at every depth above 0, so they cannot be picked
        // there.
        if (this.depth > 0) {
            binding.itemBlock.setVisibility(View.GONE);
            binding.itemCondition.setVisibility(View.GONE);
        }
        // A limited group hides everything except block, condition and tap. With depth above 0 as
        // well, tap is the one entry left.
        if (MacroGroups.isLimitedGroup(this.macroGroup)) {
            binding.itemWait.setVisibility(View.GONE);
            binding.itemText.setVisibility(View.GONE);
            binding.itemImage.setVisibility(View.GONE);
            binding.itemSwipe.setVisibility(View.GONE);
            binding.itemSound.setVisibility(View.GONE);
            binding.itemCounter.setVisibility(View.GONE);
            binding.itemCounter.setVisibility(View.GONE);
            binding.itemGoto.setVisibility(View.GONE);
            binding.itemKey.setVisibility(View.GONE);
        }
        // Hidden entries still get the listener, but a GONE view is not drawn and receives no
        // clicks.
        binding.itemBlock.setOnClickListener(this);
        binding.itemCondition.setOnClickListener(this);
        binding.itemImage.setOnClickListener(this);
        binding.itemSwipe.setOnClickListener(this);
        binding.itemSound.setOnClickListener(this);
        binding.itemKey.setOnClickListener(this);
        binding.itemText.setOnClickListener(this);
        binding.itemCounter.setOnClickListener(this);
        binding.itemGoto.setOnClickListener(this);
        binding.itemTap.setOnClickListener(this);
        binding.itemWait.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up acts as back and returns no selection.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }
}
