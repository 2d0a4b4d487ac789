package com.norbero.videshorts.recipe

/** Raised for an invalid recipe. */
class RecipeException(message: String) : Exception(message)
