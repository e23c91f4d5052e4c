/*
 * Builds the launcher screen in code as a bare ListView whose rows show the gallery_titles array;
 * a tap starts the activity whose class name sits at the same index of gallery_classes.
 */
package com.ixlerel.dev770514.app974222;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher and the galleries' parent: lists the galleries by title and opens the one tapped.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the click listener can read it; it is fetched once here and not re-read on each
        // tap.
        final String[] galleryClasses = getResources().getStringArray(R.array.gallery_classes);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
            getResources().getStringArray(R.array.gallery_titles)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The two arrays are paired only by index, so a row whose position has no entry in
                // gallery_classes throws ArrayIndexOutOfBoundsException when tapped.
                startActivity(new Intent().setClassName(MainActivity.this, galleryClasses[position]));
            }
        });
        setContentView(list);
    }
}
