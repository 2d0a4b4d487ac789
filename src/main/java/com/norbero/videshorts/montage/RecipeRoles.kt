package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.ShotType
import com.norbero.videshorts.recipe.SoundMix
import com.norbero.videshorts.recipe.TransitionType

/**
 * The role → recipe-primitives table: the per-role camera, sound and rhythm
 * moves, as data.
 *
 * Durations are in units of the role's beat span: a role cuts 2, 1, or half
 * of a unit.
 */
object RecipeRoles {

    /**
     * The when has no else branch, so every Role needs an entry here; adding a Role won't compile
     * until it gets a spec.
     */
    fun spec(role: Role): RoleSpec = when (role) {
        Role.OPENING -> RoleSpec(
            bars = 2.0, // two units: settle in, then arrive
            type = ShotType.STATIC,
            transition = TransitionType.FADE_BLACK,
            transitionBeats = 1,
            sound = SoundMix(original = 0.6f, music = 1.0f),
        )
        Role.HERO -> RoleSpec(
            bars = 1.0, // full unit: let it breathe
            type = ShotType.STATIC,
            sound = SoundMix.MUSIC_ONLY,
        )
        Role.HERO_DETAIL -> RoleSpec(
            bars = 0.5, // half unit: rich detail
            type = ShotType.STATIC,
            sound = SoundMix.MUSIC_ONLY,
        )
        Role.PLACE_PAN -> RoleSpec(
            bars = 1.0,
            type = ShotType.PAN_RIGHT, // pans ride the music
            sound = SoundMix(0.5f, 0.6f), // spoken beat audible, music present
        )
        Role.OBJECT_ZOOM -> RoleSpec(
            bars = 1.0,
            type = ShotType.ZOOM_IN, // object punch-ins
            sound = SoundMix.MUSIC_ONLY,
        )
        Role.BREATH -> RoleSpec(
            bars = 2.0, // two units of empty street
            type = ShotType.STATIC,
            transition = TransitionType.DISSOLVE,
            transitionBeats = 1,
            sound = SoundMix(original = 0.4f, music = 0.8f), // neutral VO stays audible
        )
        Role.ACTION -> RoleSpec(
            bars = 0.5, // half unit: dart at the action
            type = ShotType.STATIC,
            sound = SoundMix(original = 0.8f, music = 0.5f), // actor sound audible
        )
        Role.ANSWER -> RoleSpec(
            bars = 1.0,
            type = ShotType.STATIC,
            sound = SoundMix.MUSIC_ONLY,
        )
        Role.QUESTION -> RoleSpec(
            bars = 1.0,
            type = ShotType.STATIC,
            sound = SoundMix.MUSIC_ONLY,
        )
        Role.JOKER -> RoleSpec(
            bars = 1.0,
            type = ShotType.STATIC,
            sound = SoundMix(original = 0.7f, music = 0.6f),
        )
        // This is the only two-beat transition, so the closing dissolve is the longest in the
        // table.
        Role.FINALE -> RoleSpec(
            bars = 2.0, // graceful landing, never abrupt
            type = ShotType.STATIC,
            transition = TransitionType.DISSOLVE,
            transitionBeats = 2,
            sound = SoundMix(original = 0.3f, music = 1.0f), // narration lands
        )
    }

    /**
     * The half-bar beat count for [beatsPerBar] — unless that yields sub-450ms
     * units at this tempo, where it snaps back to one bar.
     */
    fun halfBarBeats(beatsPerBar: Int, beatMs: Double): Int {
        // A bar under four beats has no even half, so one beat serves; integer division rounds odd
        // meters down, so 7 beats gives 3.
        val half = if (beatsPerBar >= 4) beatsPerBar / 2 else 1
        // With 4 beats, 500 ms beats give 2 (1000 ms), but 200 ms beats give 400 ms, under the
        // floor, so the answer is 4.
        return if (half * beatMs < 450.0) beatsPerBar else half
    }
}
