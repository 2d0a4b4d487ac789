/*
 * Turns a scripted list of slot roles into one filming hint per slot. The text comes from the
 * Russian dictionaries kept here, or from the English and Spanish holders RecipeHintsEn and
 * RecipeHintsEs. hints scans the roles and works out, for each slot, the run of adjacent equal
 * roles it sits in, its 1-based place in that run, the run length and how many earlier runs of
 * that role came before, then hands these to hint. hint takes the dictionary pair for the
 * language, prefers the genre list for the role over the neutral one, and picks a variant by a
 * role-specific index rule. Nothing is mutated, so equal inputs always give equal hints.
 */
package com.norbero.videshorts.montage

import com.norbero.videshorts.recipe.Lang

/**
 * Локальная база подсказок съёмки по ролям слотов: нейтральный словарь
 * и словари по жанрам, для русского языка — здесь, для остальных — в отдельных объектах.
 */
object RecipeHints {

    // ── НЕЙТРАЛЬНЫЙ СЛОВАРЬ ──
    private val neutralRu: Map<Role, List<String>> = mapOf(
        Role.OPENING to listOf(
            "Открытие: деталь места в движении, крупно — колесо, флаг на ветру, вода, руки. Живой звук останется в ролике",
            "Открытие: общий план издалека, камера неподвижна — дай зрителю оглядеться. Живой звук места останется",
            "Открытие: свет — окно, лампа, закат, крупно. Медленно, живой звук останется в ролике",
        ),
        Role.HERO to listOf(
            "ГЕРОЙ на дропе: человек или главный объект, взгляд в камеру, крупно. Резкий контраст с открытием",
            "ГЕРОЙ на дропе: главный объект во весь кадр, статично — сюда бьёт музыка",
        ),
        Role.HERO_DETAIL to listOf(
            "Деталь героя: руки, предмет в руках, макро",
            "Ещё ближе: глаза, улыбка, жест",
            "Деталь героя: фактура — ткань, металл, кожа, крупно",
        ),
        Role.PLACE_PAN to listOf(
            "Место: пан вправо по улице или двору, герой идёт в кадре",
            "Продолжай пан вправо уже в другом месте — движение сольётся на склейке",
        ),
        Role.OBJECT_ZOOM to listOf(
            "Главный объект издалека: здание, гора, сцена — медленный наезд",
            "Продолжай наезд: деталь объекта — окно, орнамент, вершина",
        ),
        Role.BREATH to listOf(
            "Вдох: простор до горизонта, камера неподвижна, ветер в микрофон",
            "Вдох: медленный общий план — небо, вода, свет; ничего не происходит, и это правильно",
        ),
        Role.ACTION to listOf(
            "Действие %d/%d: одно движение (шаг, поклон, взмах) — низкий ракурс",
            "Действие %d/%d: то же движение сбоку, средний план — встык",
            "Действие %d/%d: руки или ноги крупно",
            "Действие %d/%d: со спины, общий план — движение завершается",
        ),
        Role.ANSWER to listOf(
            "Ответ: тот же герой, что на дропе, теперь улыбается или смотрит вдаль",
            "Ответ: герой в другом свете — то, что было на дропе, но спокойно",
        ),
        Role.QUESTION to listOf(
            "Вопрос: взгляд за кадр — что там? Следующий кадр ответит",
            "Вопрос: рука тянется к чему-то за кадром — дверь, предмет, человек",
            "Вопрос: указательный жест или поворот головы — куда смотрим?",
        ),
        Role.JOKER to listOf(
            "Сюрприз: один кадр не по теме — кот, вывеска, случайный прохожий, что рассмешило",
            "Сюрприз: то, что удивило вас самих прямо сейчас; живой звук останется",
        ),
        Role.FINALE to listOf(
            "Финал: то же, что в первом кадре, но крупнее — рифма с открытием. Наплыв и затухание",
            "Финал: огонь или свет крупно — лампы, свеча, закат. Наплыв и затухание",
        ),
    )

    // ── СЛОВАРИ ПО ЖАНРАМ ──
    private val byGenreRu: Map<Genre, Map<Role, List<String>>> = mapOf(
        Genre.TRIP to mapOf(
            Role.OPENING to listOf(
                "Открытие: дорога из окна, крупно — разметка, столбы, поле; звук дороги останется в ролике",
                "Открытие: сборы — рука кладёт вещь в сумку, ключи, билет, крупно",
                "Открытие: колесо, рельс, крыло самолёта — движение только начинается",
            ),
            Role.HERO to listOf(
                "ГЕРОЙ на дропе: место, ради которого ехали — во весь кадр, статично",
                "ГЕРОЙ на дропе: попутчик смотрит в камеру, за спиной — дорога",
            ),
            Role.HERO_DETAIL to listOf(
                "Деталь: табличка, указатель, номер дома",
                "Деталь: рука на руле или на поручне",
                "Деталь: карта или билет крупно",
            ),
            Role.PLACE_PAN to listOf(
                "Место: пан вправо по новому городу — из окна или с обочины",
                "Продолжай пан вправо уже в следующем месте — движение сольётся",
            ),
            Role.OBJECT_ZOOM to listOf(
                "Куда едем: наезд издалека — здание, мост, гора",
                "Продолжай наезд: деталь этого места крупно",
            ),
            Role.BREATH to listOf(
                "Вдох: горизонт из окна машины, камера неподвижна, гул дороги",
                "Вдох: остановка — небо, поле, ничего не происходит",
            ),
            Role.ACTION to listOf(
                "Действие %d/%d: шаг из машины или вагона, низкий ракурс",
                "Действие %d/%d: дверь закрывается — крупно",
                "Действие %d/%d: рюкзак на плечо, руки",
                "Действие %d/%d: со спины, уходим по дороге",
            ),
            Role.ANSWER to listOf(
                "Ответ: тот же попутчик или место — уже вечером, под другим светом",
                "Ответ: то, что было издалека на дропе, теперь рядом",
            ),
            Role.QUESTION to listOf(
                "Вопрос: взгляд в окно — что там за поворотом?",
                "Вопрос: рука тянется к двери или к карте",
            ),
            Role.FINALE to listOf(
                "Финал: дорога уходит назад — из заднего окна, наплыв и затухание",
                "Финал: рифма с первым кадром, но ближе — колесо остановилось",
            ),
        ),
        Genre.WALK to mapOf(
            Role.OPENING to listOf(
                "Открытие: ноги делают первый шаг — крупно, звук улицы останется в ролике",
                "Открытие: дверь подъезда или калитка открывается",
                "Открытие: улица общим планом, камера неподвижна — дай зрителю оглядеться",
            ),
            Role.HERO to listOf(
                "ГЕРОЙ на дропе: человек оборачивается к камере посреди улицы",
                "ГЕРОЙ на дропе: главное место прогулки во весь кадр — площадь, набережная, парк",
            ),
            Role.HERO_DETAIL to listOf(
                "Деталь: вывеска, граффити, витрина",
                "Деталь: руки — стакан кофе, поводок, телефон",
                "Деталь: тень на асфальте",
            ),
            Role.PLACE_PAN to listOf(
                "Место: пан вправо вдоль улицы, герой идёт в кадре",
                "Продолжай пан вправо уже за углом — движение сольётся",
            ),
            Role.OBJECT_ZOOM to listOf(
                "Наезд издалека: дом, дерево, памятник",
                "Продолжай наезд: деталь — окно, кора, надпись",
            ),
            Role.BREATH to listOf(
                "Вдох: скамейка, вода, небо — камера неподвижна, звук города",
                "Вдох: общий план сверху или с моста",
            ),
            Role.ACTION to listOf(
                "Действие %d/%d: шаг через лужу или бордюр, низкий ракурс",
                "Действие %d/%d: то же сбоку, средний план — встык",
                "Действие %d/%d: рука касается стены, перил, листвы",
                "Действие %d/%d: со спины, уходит в перспективу улицы",
            ),
            Role.ANSWER to listOf(
                "Ответ: тот же герой, что на дропе, теперь улыбается",
                "Ответ: то же место — другой ракурс, спокойно",
            ),
            Role.QUESTION to listOf(
                "Вопрос: герой смотрит за кадр — что там?",
                "Вопрос: палец указывает на что-то за кадром",
            ),
            Role.FINALE to listOf(
                "Финал: ноги останавливаются — рифма с первым шагом, наплыв",
                "Финал: свет — фонарь, закат между домами, крупно",
            ),
        ),
        Genre.VISIT to mapOf(
            Role.OPENING to listOf(
                "Открытие: дверь открывается, рука на звонке — живой звук останется в ролике",
                "Открытие: стол издалека — свечи, тарелки, камера неподвижна",
                "Открытие: руки режут, наливают, раскладывают — крупно",
            ),
            Role.HERO to listOf(
                "ГЕРОЙ на дропе: хозяин или именинник смотрит в камеру, крупно",
                "ГЕРОЙ на дропе: вся компания в кадре, статично — сюда бьёт музыка",
            ),
            Role.HERO_DETAIL to listOf(
                "Деталь: глаза, улыбка",
                "Деталь: бокалы соприкасаются",
                "Деталь: руки — подарок, чашка, карты",
            ),
            Role.PLACE_PAN to listOf(
                "Место: пан вправо по столу или комнате, лица по пути",
                "Продолжай пан вправо в соседней комнате — движение сольётся",
            ),
            Role.OBJECT_ZOOM to listOf(
                "Наезд: торт, стол, ёлка издалека",
                "Продолжай наезд: деталь — свеча, надпись, узор",
            ),
            Role.BREATH to listOf(
                "Вдох: окно или балкон, тихо, голоса за спиной",
                "Вдох: свет лампы, пустой стул — пауза",
            ),
            Role.ACTION to listOf(
                "Действие %d/%d: тост или объятие, низкий ракурс",
                "Действие %d/%d: смех крупно — живой звук пойдёт в ролик",
                "Действие %d/%d: танец — руки, ноги",
                "Действие %d/%d: со спины, компания за столом",
            ),
            Role.ANSWER to listOf(
                "Ответ: тот же человек, что на дропе, теперь смеётся или смотрит вдаль",
                "Ответ: то же место — уже вечером, при свечах",
            ),
            Role.QUESTION to listOf(
                "Вопрос: кто-то смотрит на дверь или за кадр",
                "Вопрос: рука тянется к подарку или к коробке",
            ),
            Role.FINALE to listOf(
                "Финал: дверь закрывается или свеча гаснет — рифма с открытием, наплыв",
                "Финал: общий план стола, свет крупно — затухание",
            ),
        ),
        Genre.NATURE to mapOf(
            Role.OPENING to listOf(
                "Открытие: вода или трава в движении, крупно — ветер в микрофон останется",
                "Открытие: общий план издалека — долина, лес, берег; камера неподвижна",
                "Открытие: ботинок на тропе — первый шаг",
            ),
            Role.HERO to listOf(
                "ГЕРОЙ на дропе: вершина, водопад, море — во весь кадр, статично",
                "ГЕРОЙ на дропе: человек на фоне простора смотрит в камеру",
            ),
            Role.HERO_DETAIL to listOf(
                "Деталь: камень, кора, мох — фактура крупно",
                "Деталь: рука в воде или на камне",
                "Деталь: капли, паутина, лист",
            ),
            Role.PLACE_PAN to listOf(
                "Место: пан вправо по горизонту",
                "Продолжай пан вправо уже с другой точки — движение сольётся",
            ),
            Role.OBJECT_ZOOM to listOf(
                "Наезд издалека: вершина, дерево, палатка",
                "Продолжай наезд: деталь — снег, ветка, огонь",
            ),
            Role.BREATH to listOf(
                "Вдох: простор до горизонта, камера неподвижна, ветер",
                "Вдох: облака или вода — ничего не происходит, и это правильно",
            ),
            Role.ACTION to listOf(
                "Действие %d/%d: шаг по камням или через ручей, низкий ракурс",
                "Действие %d/%d: то же сбоку, средний план — встык",
                "Действие %d/%d: руки — верёвка, палка, костёр",
                "Действие %d/%d: со спины, тропа уходит вдаль",
            ),
            Role.ANSWER to listOf(
                "Ответ: та же вершина или человек — уже в другом свете",
                "Ответ: то, что было издалека на дропе, теперь под ногами",
            ),
            Role.QUESTION to listOf(
                "Вопрос: взгляд вверх — на вершину, на небо",
                "Вопрос: рука отводит ветку — что за ней?",
            ),
            Role.FINALE to listOf(
                "Финал: закат или костёр крупно — наплыв и затухание",
                "Финал: рифма с открытием — та же вода или трава, ближе",
            ),
        ),
        Genre.EVENT to mapOf(
            Role.OPENING to listOf(
                "Открытие: толпа или трибуна издалека, камера неподвижна — гул останется в ролике",
                "Открытие: билет, браслет, афиша — крупно",
                "Открытие: свет прожекторов, дым, крупно",
            ),
            Role.HERO to listOf(
                "ГЕРОЙ на дропе: сцена или поле во весь кадр — сюда бьёт музыка",
                "ГЕРОЙ на дропе: лицо в толпе, взгляд в камеру, крупно",
            ),
            Role.HERO_DETAIL to listOf(
                "Деталь: руки вверх",
                "Деталь: барабан, мяч, инструмент крупно",
                "Деталь: глаза, крик, улыбка",
            ),
            Role.PLACE_PAN to listOf(
                "Место: пан вправо по толпе или трибуне",
                "Продолжай пан вправо с другого края — движение сольётся",
            ),
            Role.OBJECT_ZOOM to listOf(
                "Наезд издалека: сцена, ворота, экран",
                "Продолжай наезд: деталь — микрофон, сетка, табло",
            ),
            Role.BREATH to listOf(
                "Вдох: пауза между песнями или таймами — небо над площадкой, тихо",
                "Вдох: пустой коридор, стакан, свет — вне шума",
            ),
            Role.ACTION to listOf(
                "Действие %d/%d: прыжок или удар, низкий ракурс",
                "Действие %d/%d: то же сбоку, средний план — встык",
                "Действие %d/%d: руки или ноги крупно",
                "Действие %d/%d: со спины, толпа отвечает",
            ),
            Role.ANSWER to listOf(
                "Ответ: то же лицо, что на дропе, теперь кричит или смеётся",
                "Ответ: сцена или поле — спокойный план после пика",
            ),
            Role.QUESTION to listOf(
                "Вопрос: все смотрят в одну сторону — куда?",
                "Вопрос: рука с телефоном поднимается — что снимают?",
            ),
            Role.FINALE to listOf(
                "Финал: свет гаснет или толпа расходится — наплыв и затухание",
                "Финал: рифма с открытием — афиша, браслет, крупнее",
            ),
        ),
        Genre.FOOD to mapOf(
            Role.OPENING to listOf(
                "Открытие: продукты на столе — крупно, звук кухни останется в ролике",
                "Открытие: рука включает плиту или ставит воду",
                "Открытие: общий план кухни, камера неподвижна",
            ),
            Role.HERO to listOf(
                "ГЕРОЙ на дропе: готовое блюдо во весь кадр — сюда бьёт музыка",
                "ГЕРОЙ на дропе: тот, кто готовит, смотрит в камеру",
            ),
            Role.HERO_DETAIL to listOf(
                "Деталь: пар, капля масла, корочка — макро",
                "Деталь: руки — нож, ложка, тесто",
                "Деталь: соль летит, сыр тянется",
            ),
            Role.PLACE_PAN to listOf(
                "Место: пан вправо по столу — тарелки, руки, лица",
                "Продолжай пан вправо по кухне — движение сольётся",
            ),
            Role.OBJECT_ZOOM to listOf(
                "Наезд издалека: блюдо на столе",
                "Продолжай наезд: деталь — зелень, соус, кусок",
            ),
            Role.BREATH to listOf(
                "Вдох: кофе остывает, окно, тихо",
                "Вдох: пустая тарелка, свет на скатерти — пауза",
            ),
            Role.ACTION to listOf(
                "Действие %d/%d: нож режет — низкий ракурс",
                "Действие %d/%d: то же сбоку, средний план — встык",
                "Действие %d/%d: переворачиваем, размешиваем — руки крупно",
                "Действие %d/%d: тарелка едет на стол, со спины",
            ),
            Role.ANSWER to listOf(
                "Ответ: то же блюдо, что на дропе, но уже надкушено",
                "Ответ: тот же повар — пробует, улыбается",
            ),
            Role.QUESTION to listOf(
                "Вопрос: крышка над кастрюлей — что там?",
                "Вопрос: рука тянется к тарелке",
            ),
            Role.FINALE to listOf(
                "Финал: пустая тарелка или крошки — рифма с открытием, наплыв",
                "Финал: свеча, чашка, свет крупно — затухание",
            ),
        ),
        Genre.RESTAURANT to mapOf(
            Role.OPENING to listOf(
                "Открытие: вывеска или дверь ресторана — крупно, звук улицы останется в ролике",
                "Открытие: зал издалека — свет, столы, камера неподвижна; гул зала останется",
                "Открытие: меню раскрывается в руках — крупно",
            ),
            Role.HERO to listOf(
                "ГЕРОЙ на дропе: блюдо ставят на стол — во весь кадр, сюда бьёт музыка",
                "ГЕРОЙ на дропе: спутник поднимает взгляд от меню в камеру, крупно",
            ),
            Role.HERO_DETAIL to listOf(
                "Деталь: пар над тарелкой, соус, корочка — макро",
                "Деталь: бокал, приборы, рука с салфеткой",
                "Деталь: глаза, улыбка над столом",
            ),
            Role.PLACE_PAN to listOf(
                "Место: пан вправо по залу — столы, лампы, лица",
                "Продолжай пан вправо по бару или витрине — движение сольётся",
            ),
            Role.OBJECT_ZOOM to listOf(
                "Наезд издалека: стол, бар, витрина с десертами",
                "Продолжай наезд: деталь — свеча, надпись на доске, десерт",
            ),
            Role.BREATH to listOf(
                "Вдох: окно ресторана, улица за стеклом, тихо",
                "Вдох: свеча на столе, пустой бокал — пауза между блюдами",
            ),
            Role.ACTION to listOf(
                "Действие %d/%d: официант ставит тарелку — низкий ракурс",
                "Действие %d/%d: бокалы соприкасаются — крупно, звук останется",
                "Действие %d/%d: вилка входит в блюдо, ложка в десерт — руки",
                "Действие %d/%d: со спины, стол и зал — вечер продолжается",
            ),
            Role.ANSWER to listOf(
                "Ответ: то же блюдо, что на дропе, но тарелка почти пуста",
                "Ответ: тот же спутник — довольный, откинулся на спинку",
            ),
            Role.QUESTION to listOf(
                "Вопрос: взгляд в меню или на дверь кухни — что несут?",
                "Вопрос: рука тянется к бокалу или к счёту",
            ),
            Role.FINALE to listOf(
                "Финал: счёт на столе или дверь на улицу — рифма с открытием, наплыв",
                "Финал: свеча гаснет, свет вывески крупно — затухание",
            ),
        ),
    )

    /**
     * Returns the neutral map and the genre map of one language as a pair, so the two always come
     * from the same language. The when is used as an expression with no else branch, so it
     * compiles only while it names every Lang value. A new language needs a branch here, plus
     * dictionaries whose neutral map has a non-empty list for every role that hint may be asked
     * for.
     */
    internal fun dictionary(lang: Lang): Pair<Map<Role, List<String>>, Map<Genre, Map<Role, List<String>>>> =
        when (lang) {
            // The English and Spanish maps are read from each holder's INSTANCE on every call.
            // Taking neutral and byGenre from the same holder means a genre list and its neutral
            // fallback are always in the same language.
            Lang.EN -> RecipeHintsEn.INSTANCE.neutral to RecipeHintsEn.INSTANCE.byGenre
            Lang.ES -> RecipeHintsEs.INSTANCE.neutral to RecipeHintsEs.INSTANCE.byGenre
            // The Russian neutral map has lists for OPENING, HERO, HERO_DETAIL, PLACE_PAN,
            // OBJECT_ZOOM, BREATH, ACTION, ANSWER, QUESTION, JOKER and FINALE. No Russian genre
            // map has a JOKER entry, so a JOKER slot is always served from the neutral list,
            // whatever the genre.
            Lang.RU -> neutralRu to byGenreRu
        }

    /**
     * Подсказка слота из словаря; если серия длиннее одного слота,
     * к ней добавляется номер внутри серии и длина серии.
     */
    fun hint(
        role: Role,
        seed: Int,
        run: Int,
        runLength: Int,
        genre: Genre?,
        occurrence: Int,
        lang: Lang,
    ): String {
        // The pair is split into the neutral map and the genre map. hints calls hint once per
        // slot, so this language lookup is repeated for every slot; it is a plain when with no
        // side effects, so the repetition changes nothing.
        val (neutral, byGenre) = dictionary(lang)
        // A genre list wins only when genre is non-null, that genre is a key of byGenre, and its
        // map has a list for this role. In every other case the neutral list is used, for example
        // a Russian JOKER slot with genre FOOD. getValue throws NoSuchElementException if the
        // neutral map lacks the role. Every branch below takes a remainder by list.size, so an
        // empty list would end in ArithmeticException: each role passed in must map to a non-empty
        // neutral list.
        val list = genre?.let { byGenre[it]?.get(role) } ?: neutral.getValue(role)
        // Each branch turns the slot into an index inside the list, provided run is at least 1,
        // which hints guarantees. ACTION cycles by position: run 5 of 6 over four templates takes
        // index 4 % 4 = 0 and renders its %d/%d as 5/6. HERO_DETAIL shifts the start by seed / 7,
        // which truncates toward zero before floorMod. With seed 20 and three variants the offset
        // is 2, so runs 1, 2, 3 read indices 2, 0, 1; seed -20 gives -2 and offset 1.
        val text = when (role) {
            // действие: %d/%d — номер в серии и длина серии
            Role.ACTION -> String.format(list[(run - 1) % list.size], run, runLength)
            // деталь: начальный вариант сдвигается от seed, дальше идёт по порядку внутри серии
            Role.HERO_DETAIL -> list[((run - 1) + Math.floorMod(seed / 7, list.size)) % list.size]
            // Pans and zooms ignore seed and occurrence, so every run starts on the first variant,
            // which sets up the move, and its next slot gets the variant that continues it; with
            // two variants, a third slot wraps back to index 0. The else branch below depends only
            // on seed and occurrence, so all slots of one run share the same base text and differ
            // only by the suffix added next. floorMod keeps a negative seed in range: seed -3,
            // occurrence 0 and two variants give index 1.
            Role.PLACE_PAN, Role.OBJECT_ZOOM -> list[(run - 1) % list.size]
            // остальные: вариант по seed и номеру вхождения роли
            else -> list[Math.floorMod(seed + occurrence, list.size)]
        }
        // Multi-slot runs get a position suffix, so the second of three HERO_DETAIL slots ends
        // with " (2/3)". ACTION is left out because its template already shows run and length
        // through %d/%d. A run of one slot returns the text unchanged, so a lone ACTION hint still
        // reads 1/1 from its template.
        return if (runLength > 1 && role != Role.ACTION) "$text ($run/$runLength)" else text
    }

    /** Подсказки для всех слотов сценария; соседние слоты одной роли образуют серию. */
    fun hints(roles: List<Role>, seed: Int, genre: Genre?, lang: Lang): List<String> =
        roles.indices.map { i ->
            val role = roles[i]
            // Finds the first index of the run of equal roles that holds slot i. With roles
            // OPENING, ACTION, ACTION, ACTION, HERO and i = 2, start walks back to 1. The scan is
            // redone for every slot, so each slot of a run computes the same bounds on its own,
            // and the work grows with the square of the run length.
            var start = i
            // The start > 0 test stops the walk at the list head, before roles[start - 1] could
            // read index -1. It also stops as soon as the previous slot has a different role.
            while (start > 0 && roles[start - 1] == role) start--
            var end = i
            // A forward scan bounded by lastIndex, mirroring the one above. In the example, end
            // stops at 3, so hint gets run i - start + 1 = 2 and runLength end - start + 1 = 3.
            while (end < roles.lastIndex && roles[end + 1] == role) end++
            // номер этой серии среди серий той же роли, считая с нуля
            val occurrence = (0..start).count { j -> roles[j] == role && (j == 0 || roles[j - 1] != role) } - 1
            // The occurrence count checks indices 0..start and counts those where a run of this
            // role begins, that is where j is 0 or the previous role differs. start itself begins
            // a run, so the count is at least 1, and the minus one makes it zero-based: roles
            // HERO, BREATH, HERO give the last slot occurrence 1. With seed 5 and two HERO
            // variants, the two runs then read indices 1 and 0. All slots of one run share
            // occurrence and runLength and differ only in run. An empty roles list maps to an
            // empty result.
            hint(role, seed, i - start + 1, end - start + 1, genre, occurrence, lang)
        }
}
