/*
 * Holds Spanish shooting hints for each take role of a montage recipe: one neutral bank and one
 * bank per genre. Both banks are static maps that the static initializer builds once, when the
 * class loads. They are handed out by reference through the getters of the single INSTANCE. The
 * neutral bank covers eleven roles, while every genre bank covers the same ten roles and leaves
 * out JOKER. The ACTION hints are the only entries with two %d placeholders, so a caller must fill
 * them before showing the text.
 */
package com.norbero.videshorts.montage;

import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/** Spanish hint banks for takes — neutral plus per-genre. */
public final class RecipeHintsEs {
    /**
     * The single shared instance, reached from Java as RecipeHintsEs.INSTANCE. It is assigned
     * before the static block runs. That order is harmless because the constructor reads no field.
     * Both maps are static, so this object carries no state of its own and exists only to expose
     * the getters.
     */
    public static final RecipeHintsEs INSTANCE = new RecipeHintsEs();

    /**
     * Returns the stored neutral map itself, not a copy, so every caller sees the same instance.
     * Each Role shown in the static block maps to a non-empty list, so a lookup for any of those
     * eleven roles yields at least two hints.
     */
    public final Map<Role, List<String>> getNeutral() { return neutral; }
    /**
     * Returns the stored map of genre banks by reference. Looking up a Genre not listed in the
     * static block, or JOKER inside any genre's map, gives null under the Map contract. A caller
     * needing those hints can only find them in the neutral bank.
     */
    public final Map<Genre, Map<Role, List<String>>> getByGenre() { return byGenre; }

    /**
     * Keys are Role; values are lists of Spanish hint strings.
     */
    private static final Map<Role, List<String>> neutral;
    /**
     * Nested bank: Genre to Role to hint list. Seven genres are filled in: TRIP, WALK, VISIT,
     * NATURE, EVENT, FOOD and RESTAURANT. Each one's inner map uses the same ten roles, in the
     * same order as the neutral bank but without JOKER. Within a genre, the list sizes match the
     * neutral ones, with one exception: QUESTION has two entries per genre against three in the
     * neutral bank.
     */
    private static final Map<Genre, Map<Role, List<String>>> byGenre;

    static {
        // Builds the neutral bank from Role-to-list pairs, with each Role written exactly once so
        // no pair is overwritten by a later one. Within a list, order carries meaning. In
        // PLACE_PAN and OBJECT_ZOOM, the second hint begins with "Sigue" and continues the pan or
        // zoom of the first. ANSWER hints refer back to the protagonist of the HERO drop, and
        // FINALE hints ask for a rhyme with the opening. Each of the four ACTION hints holds two
        // %d; for example, String.format on the first with 2 and 4 gives "Acción 2/4: un solo
        // movimiento…". To add a literal percent sign to an ACTION hint, write it as %%.
        neutral = MapsKt.mapOf(
            TuplesKt.to(Role.OPENING, CollectionsKt.listOf(
                "Apertura: un detalle del lugar en movimiento, en primer plano — una rueda, una bandera al viento, agua, manos. El sonido directo se queda en el vídeo",
                "Apertura: un plano general de lejos, cámara quieta — deja que el espectador mire alrededor. El sonido del lugar se queda",
                "Apertura: luz — una ventana, una lámpara, un atardecer, en primer plano. Despacio; el sonido directo se queda en el vídeo"
            )),
            TuplesKt.to(Role.HERO, CollectionsKt.listOf(
                "PROTAGONISTA en el drop: una persona o el objeto principal, mirando a cámara, en primer plano. Contraste fuerte con la apertura",
                "PROTAGONISTA en el drop: el objeto principal llena el encuadre, fijo — aquí pega la música"
            )),
            TuplesKt.to(Role.HERO_DETAIL, CollectionsKt.listOf(
                "Detalle del protagonista: manos, algo en las manos, macro",
                "Aún más cerca: ojos, una sonrisa, un gesto",
                "Detalle del protagonista: textura — tela, metal, piel, en primer plano"
            )),
            TuplesKt.to(Role.PLACE_PAN, CollectionsKt.listOf(
                "Lugar: paneo a la derecha por una calle o un patio, el protagonista camina por el encuadre",
                "Sigue el paneo a la derecha, ya en otro lugar — el movimiento se fundirá en el corte"
            )),
            TuplesKt.to(Role.OBJECT_ZOOM, CollectionsKt.listOf(
                "El objeto principal de lejos: un edificio, una montaña, un escenario — acércate despacio",
                "Sigue acercándote: un detalle — una ventana, un adorno, una cima"
            )),
            TuplesKt.to(Role.BREATH, CollectionsKt.listOf(
                "Respiro: espacio abierto hasta el horizonte, cámara quieta, viento en el micrófono",
                "Respiro: un plano general lento — cielo, agua, luz; no pasa nada, y está bien"
            )),
            TuplesKt.to(Role.ACTION, CollectionsKt.listOf(
                "Acción %d/%d: un solo movimiento (un paso, una reverencia, un saludo) — ángulo bajo",
                "Acción %d/%d: el mismo movimiento de lado, plano medio — que encaje con el corte",
                "Acción %d/%d: manos o pies en primer plano",
                "Acción %d/%d: de espaldas, plano general — el movimiento termina"
            )),
            TuplesKt.to(Role.ANSWER, CollectionsKt.listOf(
                "Respuesta: el mismo protagonista del drop, ahora sonríe o mira a lo lejos",
                "Respuesta: el protagonista con otra luz — lo del drop, pero en calma"
            )),
            TuplesKt.to(Role.QUESTION, CollectionsKt.listOf(
                "Pregunta: una mirada fuera de plano — ¿qué hay ahí? La siguiente toma responde",
                "Pregunta: una mano busca algo fuera de plano — una puerta, un objeto, una persona",
                "Pregunta: un gesto que señala o un giro de cabeza — ¿hacia dónde miramos?"
            )),
            TuplesKt.to(Role.JOKER, CollectionsKt.listOf(
                "Sorpresa: una toma fuera de tema — un gato, un letrero, alguien que pasa, lo que te hizo reír",
                "Sorpresa: lo que te sorprendió justo ahora; el sonido directo se queda"
            )),
            TuplesKt.to(Role.FINALE, CollectionsKt.listOf(
                "Final: lo mismo que en la primera toma, pero más cerca — una rima con la apertura. Fundido y desvanecido",
                "Final: fuego o luz en primer plano — lámparas, una vela, un atardecer. Fundido y desvanecido"
            ))
        );
        // Builds one inner map per genre, following the same pattern as the neutral bank. The
        // themes change, but the structure holds: PLACE_PAN and OBJECT_ZOOM again pair a start
        // hint with a "Sigue" continuation, and every ACTION list has four entries, each with two
        // %d placeholders. Each genre also repeats the roles of the neutral bank apart from JOKER.
        // To add a genre, supply a full set of ten roles, so that lookups for those roles behave
        // like the existing genres; otherwise, lookups for any missing role return null.
        byGenre = MapsKt.mapOf(
            TuplesKt.to(Genre.TRIP, MapsKt.mapOf(
                TuplesKt.to(Role.OPENING, CollectionsKt.listOf(
                    "Apertura: el camino desde la ventanilla, en primer plano — líneas, postes, un campo; el ruido del camino se queda en el vídeo",
                    "Apertura: la maleta — una mano guarda algo en la bolsa, llaves, un billete, en primer plano",
                    "Apertura: una rueda, un raíl, el ala de un avión — el movimiento apenas empieza"
                )),
                TuplesKt.to(Role.HERO, CollectionsKt.listOf(
                    "PROTAGONISTA en el drop: el lugar por el que viajaste — llenando el encuadre, fijo",
                    "PROTAGONISTA en el drop: tu compañero de viaje mira a cámara, con el camino detrás"
                )),
                TuplesKt.to(Role.HERO_DETAIL, CollectionsKt.listOf(
                    "Detalle: un letrero, una señal, el número de una casa",
                    "Detalle: una mano en el volante o en la barra",
                    "Detalle: un mapa o un billete en primer plano"
                )),
                TuplesKt.to(Role.PLACE_PAN, CollectionsKt.listOf(
                    "Lugar: paneo a la derecha por una ciudad nueva — desde la ventanilla o el borde de la carretera",
                    "Sigue el paneo a la derecha, ya en el siguiente lugar — el movimiento se fundirá"
                )),
                TuplesKt.to(Role.OBJECT_ZOOM, CollectionsKt.listOf(
                    "A dónde vamos: acércate desde lejos — un edificio, un puente, una montaña",
                    "Sigue acercándote: un detalle de ese lugar en primer plano"
                )),
                TuplesKt.to(Role.BREATH, CollectionsKt.listOf(
                    "Respiro: el horizonte desde la ventanilla del coche, cámara quieta, el zumbido del camino",
                    "Respiro: una parada — cielo, un campo, no pasa nada"
                )),
                TuplesKt.to(Role.ACTION, CollectionsKt.listOf(
                    "Acción %d/%d: bajar del coche o del tren, ángulo bajo",
                    "Acción %d/%d: una puerta se cierra — en primer plano",
                    "Acción %d/%d: la mochila al hombro, manos",
                    "Acción %d/%d: de espaldas, nos alejamos por el camino"
                )),
                TuplesKt.to(Role.ANSWER, CollectionsKt.listOf(
                    "Respuesta: el mismo compañero o lugar — ya de noche, con otra luz",
                    "Respuesta: lo que en el drop estaba lejos, ahora está cerca"
                )),
                TuplesKt.to(Role.QUESTION, CollectionsKt.listOf(
                    "Pregunta: una mirada por la ventanilla — ¿qué hay tras la curva?",
                    "Pregunta: una mano busca la puerta o el mapa"
                )),
                TuplesKt.to(Role.FINALE, CollectionsKt.listOf(
                    "Final: el camino se aleja — desde la ventanilla trasera, fundido y desvanecido",
                    "Final: una rima con la primera toma, pero más cerca — la rueda se detuvo"
                ))
            )),
            TuplesKt.to(Genre.WALK, MapsKt.mapOf(
                TuplesKt.to(Role.OPENING, CollectionsKt.listOf(
                    "Apertura: los pies dan el primer paso — en primer plano, el sonido de la calle se queda en el vídeo",
                    "Apertura: se abre la puerta del edificio o un portón",
                    "Apertura: la calle en plano general, cámara quieta — deja que el espectador mire alrededor"
                )),
                TuplesKt.to(Role.HERO, CollectionsKt.listOf(
                    "PROTAGONISTA en el drop: alguien se gira hacia la cámara en medio de la calle",
                    "PROTAGONISTA en el drop: el lugar clave del paseo llenando el encuadre — una plaza, un paseo marítimo, un parque"
                )),
                TuplesKt.to(Role.HERO_DETAIL, CollectionsKt.listOf(
                    "Detalle: un letrero, un grafiti, un escaparate",
                    "Detalle: manos — un café, una correa, un teléfono",
                    "Detalle: una sombra en la acera"
                )),
                TuplesKt.to(Role.PLACE_PAN, CollectionsKt.listOf(
                    "Lugar: paneo a la derecha a lo largo de la calle, el protagonista camina por el encuadre",
                    "Sigue el paneo a la derecha, ya a la vuelta de la esquina — el movimiento se fundirá"
                )),
                TuplesKt.to(Role.OBJECT_ZOOM, CollectionsKt.listOf(
                    "Acércate desde lejos: una casa, un árbol, un monumento",
                    "Sigue acercándote: un detalle — una ventana, la corteza, una inscripción"
                )),
                TuplesKt.to(Role.BREATH, CollectionsKt.listOf(
                    "Respiro: un banco, agua, cielo — cámara quieta, sonido de la ciudad",
                    "Respiro: un plano general desde arriba o desde un puente"
                )),
                TuplesKt.to(Role.ACTION, CollectionsKt.listOf(
                    "Acción %d/%d: un paso sobre un charco o un bordillo, ángulo bajo",
                    "Acción %d/%d: lo mismo de lado, plano medio — que encaje con el corte",
                    "Acción %d/%d: una mano toca una pared, una barandilla, unas hojas",
                    "Acción %d/%d: de espaldas, se aleja por la calle"
                )),
                TuplesKt.to(Role.ANSWER, CollectionsKt.listOf(
                    "Respuesta: el mismo protagonista del drop, ahora sonríe",
                    "Respuesta: el mismo lugar — otro ángulo, en calma"
                )),
                TuplesKt.to(Role.QUESTION, CollectionsKt.listOf(
                    "Pregunta: el protagonista mira fuera de plano — ¿qué hay ahí?",
                    "Pregunta: un dedo señala algo fuera de plano"
                )),
                TuplesKt.to(Role.FINALE, CollectionsKt.listOf(
                    "Final: los pies se detienen — una rima con el primer paso, fundido",
                    "Final: luz — un farol, un atardecer entre edificios, en primer plano"
                ))
            )),
            TuplesKt.to(Genre.VISIT, MapsKt.mapOf(
                TuplesKt.to(Role.OPENING, CollectionsKt.listOf(
                    "Apertura: se abre una puerta, una mano en el timbre — el sonido directo se queda en el vídeo",
                    "Apertura: la mesa de lejos — velas, platos, cámara quieta",
                    "Apertura: manos que cortan, sirven, acomodan — en primer plano"
                )),
                TuplesKt.to(Role.HERO, CollectionsKt.listOf(
                    "PROTAGONISTA en el drop: el anfitrión o el cumpleañero mira a cámara, en primer plano",
                    "PROTAGONISTA en el drop: todo el grupo en el encuadre, fijo — aquí pega la música"
                )),
                TuplesKt.to(Role.HERO_DETAIL, CollectionsKt.listOf(
                    "Detalle: ojos, una sonrisa",
                    "Detalle: las copas chocan",
                    "Detalle: manos — un regalo, una taza, unas cartas"
                )),
                TuplesKt.to(Role.PLACE_PAN, CollectionsKt.listOf(
                    "Lugar: paneo a la derecha por la mesa o la habitación, caras en el camino",
                    "Sigue el paneo a la derecha en la habitación de al lado — el movimiento se fundirá"
                )),
                TuplesKt.to(Role.OBJECT_ZOOM, CollectionsKt.listOf(
                    "Acércate: una tarta, la mesa, un árbol de Navidad desde lejos",
                    "Sigue acercándote: un detalle — una vela, unas letras, un estampado"
                )),
                TuplesKt.to(Role.BREATH, CollectionsKt.listOf(
                    "Respiro: una ventana o un balcón, silencio, voces a tu espalda",
                    "Respiro: la luz de una lámpara, una silla vacía — una pausa"
                )),
                TuplesKt.to(Role.ACTION, CollectionsKt.listOf(
                    "Acción %d/%d: un brindis o un abrazo, ángulo bajo",
                    "Acción %d/%d: risas en primer plano — el sonido directo va al vídeo",
                    "Acción %d/%d: baile — manos, pies",
                    "Acción %d/%d: de espaldas, el grupo en la mesa"
                )),
                TuplesKt.to(Role.ANSWER, CollectionsKt.listOf(
                    "Respuesta: la misma persona del drop, ahora ríe o mira a lo lejos",
                    "Respuesta: el mismo lugar — ya de noche, con velas"
                )),
                TuplesKt.to(Role.QUESTION, CollectionsKt.listOf(
                    "Pregunta: alguien mira hacia la puerta o fuera de plano",
                    "Pregunta: una mano busca un regalo o una caja"
                )),
                TuplesKt.to(Role.FINALE, CollectionsKt.listOf(
                    "Final: la puerta se cierra o una vela se apaga — una rima con la apertura, fundido",
                    "Final: plano general de la mesa, luz en primer plano — desvanecido"
                ))
            )),
            TuplesKt.to(Genre.NATURE, MapsKt.mapOf(
                TuplesKt.to(Role.OPENING, CollectionsKt.listOf(
                    "Apertura: agua o hierba en movimiento, en primer plano — el viento en el micrófono se queda",
                    "Apertura: un plano general de lejos — un valle, un bosque, una orilla; cámara quieta",
                    "Apertura: una bota en el sendero — el primer paso"
                )),
                TuplesKt.to(Role.HERO, CollectionsKt.listOf(
                    "PROTAGONISTA en el drop: una cima, una cascada, el mar — llenando el encuadre, fijo",
                    "PROTAGONISTA en el drop: una persona frente al paisaje mira a cámara"
                )),
                TuplesKt.to(Role.HERO_DETAIL, CollectionsKt.listOf(
                    "Detalle: piedra, corteza, musgo — textura en primer plano",
                    "Detalle: una mano en el agua o sobre una roca",
                    "Detalle: gotas, una telaraña, una hoja"
                )),
                TuplesKt.to(Role.PLACE_PAN, CollectionsKt.listOf(
                    "Lugar: paneo a la derecha por el horizonte",
                    "Sigue el paneo a la derecha, ya desde otro punto — el movimiento se fundirá"
                )),
                TuplesKt.to(Role.OBJECT_ZOOM, CollectionsKt.listOf(
                    "Acércate desde lejos: una cima, un árbol, una tienda de campaña",
                    "Sigue acercándote: un detalle — nieve, una rama, fuego"
                )),
                TuplesKt.to(Role.BREATH, CollectionsKt.listOf(
                    "Respiro: espacio abierto hasta el horizonte, cámara quieta, viento",
                    "Respiro: nubes o agua — no pasa nada, y está bien"
                )),
                TuplesKt.to(Role.ACTION, CollectionsKt.listOf(
                    "Acción %d/%d: un paso sobre piedras o cruzando un arroyo, ángulo bajo",
                    "Acción %d/%d: lo mismo de lado, plano medio — que encaje con el corte",
                    "Acción %d/%d: manos — una cuerda, un bastón, una fogata",
                    "Acción %d/%d: de espaldas, el sendero se pierde a lo lejos"
                )),
                TuplesKt.to(Role.ANSWER, CollectionsKt.listOf(
                    "Respuesta: la misma cima o persona — ya con otra luz",
                    "Respuesta: lo que en el drop estaba lejos, ahora está bajo tus pies"
                )),
                TuplesKt.to(Role.QUESTION, CollectionsKt.listOf(
                    "Pregunta: una mirada hacia arriba — a la cima, al cielo",
                    "Pregunta: una mano aparta una rama — ¿qué hay detrás?"
                )),
                TuplesKt.to(Role.FINALE, CollectionsKt.listOf(
                    "Final: un atardecer o una fogata en primer plano — fundido y desvanecido",
                    "Final: una rima con la apertura — la misma agua o hierba, más cerca"
                ))
            )),
            TuplesKt.to(Genre.EVENT, MapsKt.mapOf(
                TuplesKt.to(Role.OPENING, CollectionsKt.listOf(
                    "Apertura: la multitud o la tribuna de lejos, cámara quieta — el bullicio se queda en el vídeo",
                    "Apertura: una entrada, una pulsera, un cartel — en primer plano",
                    "Apertura: luces de escenario, humo, en primer plano"
                )),
                TuplesKt.to(Role.HERO, CollectionsKt.listOf(
                    "PROTAGONISTA en el drop: el escenario o el campo llenando el encuadre — aquí pega la música",
                    "PROTAGONISTA en el drop: una cara entre la multitud mira a cámara, en primer plano"
                )),
                TuplesKt.to(Role.HERO_DETAIL, CollectionsKt.listOf(
                    "Detalle: manos arriba",
                    "Detalle: un tambor, un balón, un instrumento en primer plano",
                    "Detalle: ojos, un grito, una sonrisa"
                )),
                TuplesKt.to(Role.PLACE_PAN, CollectionsKt.listOf(
                    "Lugar: paneo a la derecha por la multitud o la tribuna",
                    "Sigue el paneo a la derecha desde el otro extremo — el movimiento se fundirá"
                )),
                TuplesKt.to(Role.OBJECT_ZOOM, CollectionsKt.listOf(
                    "Acércate desde lejos: el escenario, la portería, una pantalla",
                    "Sigue acercándote: un detalle — un micrófono, la red, el marcador"
                )),
                TuplesKt.to(Role.BREATH, CollectionsKt.listOf(
                    "Respiro: la pausa entre canciones o tiempos — el cielo sobre el lugar, en calma",
                    "Respiro: un pasillo vacío, un vaso, luz — lejos del ruido"
                )),
                TuplesKt.to(Role.ACTION, CollectionsKt.listOf(
                    "Acción %d/%d: un salto o un golpe, ángulo bajo",
                    "Acción %d/%d: lo mismo de lado, plano medio — que encaje con el corte",
                    "Acción %d/%d: manos o pies en primer plano",
                    "Acción %d/%d: de espaldas, la multitud responde"
                )),
                TuplesKt.to(Role.ANSWER, CollectionsKt.listOf(
                    "Respuesta: la misma cara del drop, ahora grita o ríe",
                    "Respuesta: el escenario o el campo — un plano tranquilo después del pico"
                )),
                TuplesKt.to(Role.QUESTION, CollectionsKt.listOf(
                    "Pregunta: todos miran hacia el mismo lado — ¿a dónde?",
                    "Pregunta: se levanta una mano con un teléfono — ¿qué están grabando?"
                )),
                TuplesKt.to(Role.FINALE, CollectionsKt.listOf(
                    "Final: se apagan las luces o la gente se va — fundido y desvanecido",
                    "Final: una rima con la apertura — el cartel, la pulsera, más cerca"
                ))
            )),
            TuplesKt.to(Genre.FOOD, MapsKt.mapOf(
                TuplesKt.to(Role.OPENING, CollectionsKt.listOf(
                    "Apertura: ingredientes en la mesa — en primer plano, el sonido de la cocina se queda en el vídeo",
                    "Apertura: una mano enciende el fuego o pone agua a hervir",
                    "Apertura: plano general de la cocina, cámara quieta"
                )),
                TuplesKt.to(Role.HERO, CollectionsKt.listOf(
                    "PROTAGONISTA en el drop: el plato terminado llenando el encuadre — aquí pega la música",
                    "PROTAGONISTA en el drop: quien cocina mira a cámara"
                )),
                TuplesKt.to(Role.HERO_DETAIL, CollectionsKt.listOf(
                    "Detalle: vapor, una gota de aceite, una costra dorada — macro",
                    "Detalle: manos — un cuchillo, una cuchara, la masa",
                    "Detalle: la sal cae, el queso se estira"
                )),
                TuplesKt.to(Role.PLACE_PAN, CollectionsKt.listOf(
                    "Lugar: paneo a la derecha por la mesa — platos, manos, caras",
                    "Sigue el paneo a la derecha por la cocina — el movimiento se fundirá"
                )),
                TuplesKt.to(Role.OBJECT_ZOOM, CollectionsKt.listOf(
                    "Acércate desde lejos: el plato en la mesa",
                    "Sigue acercándote: un detalle — hierbas, salsa, un bocado"
                )),
                TuplesKt.to(Role.BREATH, CollectionsKt.listOf(
                    "Respiro: el café se enfría, una ventana, silencio",
                    "Respiro: un plato vacío, luz sobre el mantel — una pausa"
                )),
                TuplesKt.to(Role.ACTION, CollectionsKt.listOf(
                    "Acción %d/%d: el cuchillo corta — ángulo bajo",
                    "Acción %d/%d: lo mismo de lado, plano medio — que encaje con el corte",
                    "Acción %d/%d: dar la vuelta, remover — manos en primer plano",
                    "Acción %d/%d: el plato va a la mesa, de espaldas"
                )),
                TuplesKt.to(Role.ANSWER, CollectionsKt.listOf(
                    "Respuesta: el mismo plato del drop, ya mordido",
                    "Respuesta: la misma persona que cocina — prueba, sonríe"
                )),
                TuplesKt.to(Role.QUESTION, CollectionsKt.listOf(
                    "Pregunta: una tapa sobre la olla — ¿qué hay dentro?",
                    "Pregunta: una mano busca el plato"
                )),
                TuplesKt.to(Role.FINALE, CollectionsKt.listOf(
                    "Final: un plato vacío o migas — una rima con la apertura, fundido",
                    "Final: una vela, una taza, luz en primer plano — desvanecido"
                ))
            )),
            TuplesKt.to(Genre.RESTAURANT, MapsKt.mapOf(
                TuplesKt.to(Role.OPENING, CollectionsKt.listOf(
                    "Apertura: el letrero o la puerta del restaurante — en primer plano, el sonido de la calle se queda en el vídeo",
                    "Apertura: el salón de lejos — luces, mesas, cámara quieta; el murmullo del salón se queda",
                    "Apertura: la carta se abre en unas manos — en primer plano"
                )),
                TuplesKt.to(Role.HERO, CollectionsKt.listOf(
                    "PROTAGONISTA en el drop: ponen el plato en la mesa — llenando el encuadre, aquí pega la música",
                    "PROTAGONISTA en el drop: tu acompañante levanta la vista de la carta hacia la cámara, en primer plano"
                )),
                TuplesKt.to(Role.HERO_DETAIL, CollectionsKt.listOf(
                    "Detalle: vapor sobre el plato, salsa, una costra dorada — macro",
                    "Detalle: una copa, los cubiertos, una mano con la servilleta",
                    "Detalle: ojos, una sonrisa al otro lado de la mesa"
                )),
                TuplesKt.to(Role.PLACE_PAN, CollectionsKt.listOf(
                    "Lugar: paneo a la derecha por el salón — mesas, lámparas, caras",
                    "Sigue el paneo a la derecha por la barra o la vitrina — el movimiento se fundirá"
                )),
                TuplesKt.to(Role.OBJECT_ZOOM, CollectionsKt.listOf(
                    "Acércate desde lejos: una mesa, la barra, la vitrina de postres",
                    "Sigue acercándote: un detalle — una vela, la pizarra, un postre"
                )),
                TuplesKt.to(Role.BREATH, CollectionsKt.listOf(
                    "Respiro: la ventana del restaurante, la calle tras el cristal, silencio",
                    "Respiro: una vela en la mesa, una copa vacía — pausa entre platos"
                )),
                TuplesKt.to(Role.ACTION, CollectionsKt.listOf(
                    "Acción %d/%d: el camarero pone el plato — ángulo bajo",
                    "Acción %d/%d: las copas chocan — en primer plano, el sonido se queda",
                    "Acción %d/%d: el tenedor se hunde en el plato, la cuchara al postre — manos",
                    "Acción %d/%d: de espaldas, la mesa y el salón — la noche sigue"
                )),
                TuplesKt.to(Role.ANSWER, CollectionsKt.listOf(
                    "Respuesta: el mismo plato del drop, pero ya casi vacío",
                    "Respuesta: el mismo acompañante — satisfecho, recostado en la silla"
                )),
                TuplesKt.to(Role.QUESTION, CollectionsKt.listOf(
                    "Pregunta: una mirada a la carta o a la puerta de la cocina — ¿qué traen?",
                    "Pregunta: una mano busca la copa o la cuenta"
                )),
                TuplesKt.to(Role.FINALE, CollectionsKt.listOf(
                    "Final: la cuenta en la mesa o la puerta a la calle — una rima con la apertura, fundido",
                    "Final: una vela se apaga, la luz del letrero en primer plano — desvanecido"
                ))
            ))
        );
    }

    /**
     * Private so that INSTANCE stays the only object of this class. The class is also final, so no
     * subclass can add a second instance.
     */
    private RecipeHintsEs() {}
}
