package com.norbero.videshorts.screen.main;

import com.norbero.videshorts.data.Preferences;
import com.norbero.videshorts.recipe.RecipeRepository;

/**
 * Assigns straight into the fields, so they must stay non-private and non-final.
 */
public abstract class MainActivity_MembersInjector {
  public static void injectPreferences(MainActivity instance, Preferences preferences) {
    instance.preferences = preferences;
  }

  public static void injectRecipes(MainActivity instance, RecipeRepository recipes) {
    instance.recipes = recipes;
  }
}
