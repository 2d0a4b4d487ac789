package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Lang
import com.norbero.videshorts.recipe.Shot
import com.norbero.videshorts.recipe.Transition
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Покадровый рецепт клипа: из ритмической сетки и структуры секций строит
 * шоты с ролями, подсказками и длительностями, разложенными по сетке.
 *
 * Алгоритм:
 * 1. Гейт: clarity < 1.2 или тактов < 4 -> null.
 * 2. Якорь — главный дроп (секция DROP от 4 тактов). Нет дропа -> самый
 *    громкий четырёхтактовый отрезок.
 * 3. Перед якорем — до 4 тактов завязки: открытие, детали героя, затем герой.
 * 4. Окно: трек короче 25 с — до конца трека, иначе ~30 с в рамках 10..16 тактов.
 *    Конец окна сдвигается к ближайшей границе секции в пределах ±2 тактов,
 *    если окно при этом остаётся в 10..16 тактах.
 * 5. Тело — по программе драматургии; тихий участок даёт одно дыхание на 2 такта,
 *    за ним — ответ. Финал — 2 такта при окне от 8 тактов, иначе 1.
 * 6. Длительности — только по сетке fps (BeatQuantizer).
 */
object RecipeGenerator {

    /**
     * Сводка темпа трека: сетка, структура и якорь. По ней [draft] собирает
     * рецепт без повторного анализа.
     */
    class Tempo(
        val grid: BeatAnalyzer.Grid,
        val structure: SectionAnalyzer.Structure,
        private val anchorMs: Long?
    ) {
        /** Рецепт по сохранённым сетке, структуре и якорю; язык обязателен. */
        fun draft(
            trackMs: Long,
            fps: Int = 30,
            seed: Int = 0,
            genre: Genre = Genre.defaultFor(grid, structure),
            dramaturgy: Dramaturgy = genre.dramaturgy,
            lang: Lang
        ): Draft? = RecipeGenerator.generate(
            grid, structure, trackMs, fps, seed, genre, dramaturgy, anchorMs, lang
        )
    }

    /**
     * Сводка темпа. При [half] сетка делится пополам, а структура
     * пересчитывается под неё; якорь всегда берётся по исходным сетке и структуре.
     */
    fun tempo(
        baseGrid: BeatAnalyzer.Grid,
        baseStructure: SectionAnalyzer.Structure,
        half: Boolean
    ): Tempo = Tempo(
        if (half) baseGrid.halved() else baseGrid,
        if (half) baseStructure.rescaled(2) else baseStructure,
        anchorMs(baseGrid, baseStructure)
    )

    fun generate(
        grid: BeatAnalyzer.Grid,
        structure: SectionAnalyzer.Structure,
        trackMs: Long,
        fps: Int = 30,
        seed: Int = 0,
        genre: Genre = Genre.defaultFor(grid, structure),
        dramaturgy: Dramaturgy = genre.dramaturgy,
        anchorMs: Long? = null,
        lang: Lang
    ): Draft? {
        // Внутренний гейт: сетка недостаточно чёткая — рецепт не строим.
        if (grid.clarity < 1.2) return null
        val allBars = structure.bars
        if (allBars.size < 4) return null

        val beatsPerBar = grid.beatsPerBar
        val beatMs = grid.periodMs
        val barMs = grid.barMs
        val kinds = barKinds(allBars.size, structure.sections)
        val notes = ArrayList<String>()
        val devNotes = ArrayList<String>()
        val say = Notes(lang) // Draft.notes — на языке пользователя
        val log = Notes(Lang.EN) // devNotes — английский для разработчика, всегда

        // A given anchorMs takes precedence over the structure's own drop.
        val dropMs = anchorMs ?: mainDrop(structure)
        // Example: drop at 10500 ms, first downbeat 500 ms, barMs 2000 gives anchor bar 5, clamped
        // to the bar range.
        val anchorBar = if (dropMs != null) {
            ((dropMs - grid.firstDownbeatMs) / barMs)
                .roundToInt().coerceIn(0, allBars.size - 1)
        } else {
            // Дропа нет — якорь на самом громком четырёхтактовом отрезке.
            val loudest = loudestGroup(allBars)
            addNote(notes, say, devNotes, log) { it.noDrop }
            loudest
        }

        val short = trackMs < 25000L
        // When the anchor is bar 0, open is still 1 and startBar stays 0, so opener is true and
        // heroBar becomes bar 1, one bar after the anchor.
        val open = anchorBar.coerceIn(1, 4) // такты завязки перед героем
        val startBar = max(0, anchorBar - open)
        val heroBar = startBar + open
        val opener = anchorBar == startBar

        // Трек короче 25 с — окно до конца трека, иначе ~30 с в рамках 10..16 тактов.
        val tailBars = if (short) {
            // For a short track the window runs from startBar to the last bar.
            allBars.size - startBar
        } else {
            (30000L / barMs).roundToInt().coerceIn(10, 16)
        }
        var endBar = min(startBar + tailBars, allBars.size)
        // Конец окна — к ближайшей границе секции в пределах ±2 тактов, если окно остаётся в 10..16 тактах.
        val boundaries = structure.sections
            .map { it.firstBar + it.barCount }
            .filter { it <= allBars.size && abs(it - endBar) <= 2 && it - startBar in 10..16 }
        endBar = boundaries.minByOrNull { abs(it - endBar) } ?: endBar

        val window = endBar - startBar
        // Fewer than 4 bars, or a hero bar outside the window, yields no recipe.
        if (window < 4 || heroBar >= endBar) return null

        val items = plan(
            kinds.subList(startBar, endBar), open, opener, short,
            dramaturgy, seed
        )
        // Merges or splits items before beats are counted, so beats and durations follow the
        // adjusted list.
        fitShotCount(items, beatsPerBar, beatMs)
        val halfBeats = RecipeRoles.halfBarBeats(beatsPerBar, beatMs)
        // Полутакты идут парами: первый получает beatsPerBar - halfBarBeats долей, второй — halfBarBeats.
        var halfPlaced = false
        // Half-bar items are assumed to come in consecutive pairs. The toggle gives the first of a
        // pair beatsPerBar - halfBeats beats and the second halfBeats beats. With beatsPerBar 3 and halfBeats 1,
        // that is 2 then 1.
        val beats = items.map { item ->
            if (item.bars < 1.0) {
                halfPlaced = !halfPlaced
                if (halfPlaced) beatsPerBar - halfBeats else halfBeats
            } else (item.bars * beatsPerBar).roundToInt()
        }
        val durationsMs = BeatQuantizer.durations(beats, beatMs, fps)
        // Integer division: at 30 fps one frame is 33 ms.
        val oneFrame = 1000 / fps

        val hints = RecipeHints.hints(items.map { it.role }, seed, genre, lang)
        val final = items.indices.map { i ->
            val spec = RecipeRoles.spec(items[i].role)
            // Трек начинается с дропа — открытие идёт без перехода.
            val transition = spec.transition
                ?.takeIf { !(items[i].role == Role.OPENING && opener) }
                ?.let {
                    // Clamped to 100..2000 ms first, then capped at the shot length minus one
                    // frame. On a short shot the cap can take it below 100 ms. Example: 0.5 beats
                    // at 500 ms gives 250 ms.
                    val ms = (spec.transitionBeats * beatMs)
                        .roundToInt()
                        .toLong()
                        .coerceIn(100L, 2000L)
                        .coerceAtMost(durationsMs[i] - oneFrame) // переход не длиннее шота без кадра
                    Transition(it, ms)
                }
            Shot(i + 1, hints[i], durationsMs[i], spec.type, transition, spec.sound)
        }

        val clipStart = (grid.firstDownbeatMs + startBar * barMs).roundToInt().toLong() // старт клипа на шкале трека
        addNote(notes, say, devNotes, log) { it.window(clipStart / 1000.0, (durationsMs.sum() + clipStart) / 1000.0, window) }
        addNote(notes, say, devNotes, log) { if (opener) it.openingFromDrop else it.opening(open, (grid.firstDownbeatMs + heroBar * barMs) / 1000.0) }
        val breath = items.indexOfFirst { it.role == Role.BREATH }.takeIf { it >= 0 }
        // Breath time is the sum of the shots before it, offset by the clip start on the track.
        breath?.let { i -> addNote(notes, say, devNotes, log) { it.breath((durationsMs.take(i).sum() + clipStart) / 1000.0) } }
        addNote(notes, say, devNotes, log) { it.total(final.size, durationsMs.sum() / 1000.0) }
        return Draft(clipStart, final, items.map { it.role }, beats, notes, genre, dramaturgy, seed, devNotes)
    }

    /**
     * Заметка черновика в двух каналах: для пользователя — на его языке,
     * лог разработчика остаётся английским.
     */
    private inline fun addNote(
        notes: ArrayList<String>,
        say: Notes,
        devNotes: ArrayList<String>,
        log: Notes,
        block: (Notes) -> String
    ) {
        // The block runs twice, once per language.
        notes.add(block(say))
        devNotes.add(block(log))
    }

    // Тексты заметок черновика на поддерживаемых языках.
    private class Notes(private val lang: Lang) {
        val noDrop get() = when (lang) {
            Lang.EN -> "no drop — peak by loudness"
            Lang.ES -> "sin drop — pico por volumen"
            Lang.RU -> "дропа нет — пик по громкости"
        }

        val openingFromDrop get() = when (lang) {
            Lang.EN -> "the track starts on the drop — opening from it, no dissolve"
            Lang.ES -> "la pista empieza en el drop — apertura desde ahí, sin fundido"
            Lang.RU -> "трек начинается с дропа — открытие из него, без наплыва"
        }

        fun window(fromS: Double, toS: Double, bars: Int) = when (lang) {
            Lang.EN -> "window %.1f–%.1f s, %d bars".format(fromS, toS, bars)
            Lang.ES -> "ventana %.1f–%.1f s, %d compases".format(fromS, toS, bars)
            Lang.RU -> "окно %.1f–%.1f с, %d тактов".format(fromS, toS, bars)
        }

        fun opening(bars: Int, heroS: Double) = when (lang) {
            Lang.EN -> "opening ${bars} bar${if (bars != 1) "s" else ""}, hero on the drop (%.1f s)".format(heroS)
            Lang.ES -> "apertura de ${bars} ${if (bars == 1) "compás" else "compases"}, protagonista en el drop (%.1f s)".format(heroS)
            Lang.RU -> "открытие ${bars} такт${if (bars != 1) "а" else ""}, герой на дропе (%.1f с)".format(heroS)
        }

        fun breath(atS: Double) = when (lang) {
            Lang.EN -> "breath at %.1f s".format(atS)
            Lang.ES -> "respiro en %.1f s".format(atS)
            Lang.RU -> "вдох на %.1f с".format(atS)
        }

        fun total(shots: Int, seconds: Double) = when (lang) {
            Lang.EN -> "%d shots, %.1f s".format(shots, seconds)
            Lang.ES -> "%d tomas, %.1f s".format(shots, seconds)
            Lang.RU -> "%d кадров, %.1f с".format(shots, seconds)
        }
    }

    /**
     * Раскладка окна по ролям: открытие, детали героя, герой, тело по
     * программе драматургии и финал.
     */
    private fun plan(
        kinds: List<SectionAnalyzer.Kind>,
        hero: Int,
        opener: Boolean,
        sole: Boolean,
        dramaturgy: Dramaturgy,
        seed: Int
    ): MutableList<Item> {
        val out = ArrayList<Item>()
        val n = kinds.size
        // A 2-bar opening is used only when the clip does not start on the anchor, there is more
        // than one setup bar and the track is not short.
        val openingBars = if (opener || hero == 1 || sole) 1 else 2
        out.add(Item(Role.OPENING, openingBars.toDouble()))
        // extra counts the bars between the opening and the hero. The last one is split into two
        // half-bar details. With hero 4 and a 2-bar opening: one full detail and two halves, so
        // HERO lands on window bar 4.
        val extra = hero - openingBars
        // repeat does nothing for zero or negative counts, so extra of 0 or 1 adds no full-bar
        // details.
        repeat(extra - 1) { out.add(Item(Role.HERO_DETAIL, 1.0)) }
        if (extra >= 1) {
            out.add(Item(Role.HERO_DETAIL, 0.5))
            out.add(Item(Role.HERO_DETAIL, 0.5))
        }
        out.add(Item(Role.HERO, 1.0))

        // Тело идёт по программе драматургии, а когда она кончится — по её хвостовым группам.
        val program = ArrayDeque(dramaturgy.program(seed))
        // With 8 or more window bars the finale takes 2 bars, otherwise 1. The body stops before
        // those bars.
        val tailBars = if (n >= 8) 2 else 1
        val cutoff = n - tailBars
        var bar = hero + 1
        var breathing = false
        var breathed = false
        var galleryIndex = 0
        while (bar < cutoff) {
            if (kinds[bar].isQuiet) {
                // Breath needs 2 bars before cutoff and happens at most once. Later quiet bars
                // each become a 1-bar PLACE_PAN.
                if (!breathed && cutoff - bar >= 2) { // одно дыхание на клип
                    out.add(Item(Role.BREATH, 2.0))
                    bar += 2
                    breathing = true
                    breathed = true
                } else {
                    out.add(Item(Role.PLACE_PAN, 1.0))
                    bar += 1
                }
                continue
            }
            // The first loud bar after the breath becomes ANSWER, before the program resumes.
            if (breathing) {
                // После дыхания — ответ на полный такт.
                breathing = false
                out.add(Item(Role.ANSWER, 1.0))
                bar += 1
                continue
            }
            var role = program.removeFirstOrNull()
            // Вопросу нужен следующий громкий такт внутри тела, иначе — вид по месту без ответа.
            if (role == Role.QUESTION && (bar + 2 > cutoff || kinds[bar + 1].isQuiet)) {
                role = Role.PLACE_PAN
                if (program.firstOrNull() == Role.ANSWER) program.removeFirst()
            }
            if (role == null) { // программа кончилась — берём очередную хвостовую группу
                val gallery = dramaturgy.tail[galleryIndex % dramaturgy.tail.size]
                galleryIndex++
                var placed = 0.0
                for (g in gallery) {
                    val bars = RecipeRoles.spec(g).bars
                    // The tolerance absorbs floating-point error from summing half-bar lengths.
                    if (bar + placed + bars > cutoff + 1e-9) break
                    out.add(Item(g, bars))
                    placed += bars
                }
                // If no role of the group fits before cutoff, one PLACE_PAN bar keeps the loop
                // advancing.
                if (placed == 0.0) {
                    out.add(Item(Role.PLACE_PAN, 1.0))
                    placed = 1.0
                }
                bar += placed.roundToInt()
                continue
            }
            val bars = RecipeRoles.spec(role).bars
            if (bars < 1.0) {
                // Полутактовая роль занимает такт в паре со следующей ролью программы.
                out.add(Item(role, 0.5))
                // A half-bar role always takes the next program role as its partner in the same
                // bar.
                out.add(Item(program.removeFirst(), 0.5))
                bar += 1
            } else {
                out.add(Item(role, 1.0))
                bar += 1
            }
        }
        // A hero on the window's last bar leaves no bars for the finale.
        if (hero < cutoff) out.add(Item(Role.FINALE, tailBars.toDouble()))
        return out
    }

    /** Тихие виды тактов; BODY тоже считается тихим. */
    private val SectionAnalyzer.Kind.isQuiet: Boolean
        get() = this == SectionAnalyzer.Kind.BREAKDOWN || this == SectionAnalyzer.Kind.BODY ||
            this == SectionAnalyzer.Kind.OUTRO || this == SectionAnalyzer.Kind.INTRO

    /**
     * Держит число шотов в пределах 8..16: лишние пары полутактов одной роли
     * склеиваются в целый такт, а при нехватке целые такты растягиваемых ролей
     * делятся на пары полутактов, пока полутакт не короче 450 мс.
     */
    private fun fitShotCount(items: MutableList<Item>, beatsPerBar: Int, beatMs: Double) {
        // Merges the first adjacent pair of same-role half bars into one full bar. If no such pair
        // exists, more than 16 shots can remain.
        while (items.size > 16) {
            val target = items.indices.toList().dropLast(1).firstOrNull {
                items[it].bars < 1.0 && items[it + 1].bars < 1.0 &&
                    items[it].role == items[it + 1].role
            } ?: break // склеивать больше нечего

            items[target] = Item(items[target].role, 1.0)
            items.removeAt(target + 1)
        }
        val splittable = setOf(Role.PLACE_PAN, Role.OBJECT_ZOOM, Role.ANSWER, Role.HERO_DETAIL)
        val halfMs = RecipeRoles.halfBarBeats(beatsPerBar, beatMs) * beatMs
        // Splitting stops once a half bar would be shorter than 450 ms or no full-bar splittable
        // role is left. A split puts both halves side by side, which keeps the pairing used for
        // beats.
        while (items.size < 8 && halfMs >= 450.0) {
            val target = items.indices.firstOrNull {
                items[it].bars == 1.0 && items[it].role in splittable
            } ?: return
            val role = items[target].role
            items[target] = Item(role, 0.5)
            items.add(target + 1, Item(role, 0.5))
        }
    }

    /** Роль шота и его длина в тактах. */
    private class Item(val role: Role, val bars: Double)

    /** Вид каждого такта. Секция накрывает такты [firstBar .. firstBar+barCount);
     *  секция короче 4 тактов наследует вид предыдущей, такты вне секций — BODY. */
    private fun barKinds(barCount: Int, sections: List<SectionAnalyzer.Section>): List<SectionAnalyzer.Kind> {
        val out = ArrayList<SectionAnalyzer.Kind>(barCount)
        repeat(barCount) { out.add(SectionAnalyzer.Kind.BODY) }
        var prev: SectionAnalyzer.Kind? = null
        sections.sortedBy { it.firstBar }.forEach { s ->
            val kind = if (s.barCount >= 4 || prev == null) s.kind else prev!!
            for (i in s.firstBar until minOf(barCount, s.firstBar + s.barCount)) out[i] = kind
            prev = kind
        }
        return out
    }

    /**
     * Якорь клипа — миллисекунды на шкале структуры: главный дроп либо начало
     * самого громкого четырёхтактового отрезка; null, если тактов нет.
     */
    fun anchorMs(grid: BeatAnalyzer.Grid, structure: SectionAnalyzer.Structure): Long? {
        // The structure's drop wins. Otherwise the anchor is the start of the loudest 4-bar group,
        // counted from the first downbeat.
        mainDrop(structure)?.let { return it }
        val bars = structure.bars.takeIf { it.isNotEmpty() } ?: return null
        return grid.firstDownbeatMs + (loudestGroup(bars) * grid.barMs).roundToLong()
    }

    /**
     * Главный дроп — секция DROP от 4 тактов с наибольшей энергией плюс 0.1 дБ
     * за каждый такт; иначе dropMs структуры.
     */
    private fun mainDrop(structure: SectionAnalyzer.Structure): Long? =
        structure.sections
            .filter { it.kind == SectionAnalyzer.Kind.DROP && it.barCount >= 4 }
            .maxByOrNull { it.energyDb + it.barCount * 0.1f }
            ?.startMs
            ?: structure.dropMs

    /**
     * Первый такт самого громкого четырёхтактового отрезка [first .. first+4),
     * начиная с такта 1 — якорь, когда дропа нет. Для треков до 4 тактов — такт 1 (или 0).
     */
    private fun loudestGroup(bars: List<SectionAnalyzer.Bar>): Int {
        // For 4 bars or fewer this returns bar 1, or bar 0 for a single bar. Bar 0 is never chosen
        // as a group start.
        if (bars.size <= 4) return 1.coerceAtMost(bars.size - 1)
        return (1..bars.size - 4).maxByOrNull { first ->
            (first until first + 4).sumOf { bars[it].energyDb.toDouble() }
        } ?: 1
    }
}
