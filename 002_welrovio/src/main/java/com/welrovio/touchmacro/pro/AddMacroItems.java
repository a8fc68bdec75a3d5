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

/**
 * Picker for the kind of macro item to add; the chosen kind goes back as the "selection" extra
 * with RESULT_OK.
 */
public class AddMacroItems extends AppCompatActivity implements View.OnClickListener {
    int depth;
    int macroGroup;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = new Intent();
        switch (id) {
            // Each button id maps to a fixed selection code; the codes are not in id order, so a
            // new button needs its own case here.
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
            // Clicks from any view not listed leave the activity open with no result.
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddMacroItemsBinding binding = AddMacroItemsBinding.inflate(getLayoutInflater());
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(binding.getRoot());
        setTitle(R.string.new_macro_item);
        this.depth = getIntent().getIntExtra("depth", 0);
        this.macroGroup = getIntent().getIntExtra("macro_group", 0);
        int i = this.depth;
        // At any depth above 0 (nested items), two of the choices are hidden.
        if (i > 0) {
            binding.c.setVisibility(View.GONE);
            binding.f.setVisibility(View.GONE);
        }
        // Limited macro groups hide most choices; a hidden view still keeps its listener but
        // cannot be tapped.
        if (MacroGroups.isLimitedGroup(this.macroGroup)) {
            binding.d.setVisibility(View.GONE);
            binding.j.setVisibility(View.GONE);
            binding.b.setVisibility(View.GONE);
            binding.h.setVisibility(View.GONE);
            binding.i.setVisibility(View.GONE);
            binding.g.setVisibility(View.GONE);
            binding.g.setVisibility(View.GONE);
            binding.e.setVisibility(View.GONE);
            binding.k.setVisibility(View.GONE);
        }
        binding.c.setOnClickListener(this);
        binding.f.setOnClickListener(this);
        binding.b.setOnClickListener(this);
        binding.h.setOnClickListener(this);
        binding.i.setOnClickListener(this);
        binding.k.setOnClickListener(this);
        binding.j.setOnClickListener(this);
        binding.g.setOnClickListener(this);
        binding.e.setOnClickListener(this);
        binding.l.setOnClickListener(this);
        binding.d.setOnClickListener(this);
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
