-- The bundled stop database, src/main/assets/fennolix.db:
--   rm -f src/main/assets/fennolix.db && sqlite3 src/main/assets/fennolix.db < src/main/sql/fennolix.sql
-- user_version is DatabaseHelper.DATABASE_SH_VERSION.
PRAGMA user_version = 44;

CREATE TABLE stanice (
    _id INTEGER PRIMARY KEY,
    naziv_stanice_lat TEXT,
    naziv_stanice_cir TEXT,
    naziv_stanice_ascii TEXT,
    lista_linija TEXT,
    latitude REAL,
    longitude REAL
);

CREATE TABLE odabrane (
    _id INTEGER PRIMARY KEY,
    naziv_stanice TEXT
);

INSERT INTO stanice VALUES (20, 'Trg Republike', 'Трг Републике', 'Trg Republike', '26, 31', 44.81635, 20.46000);
INSERT INTO stanice VALUES (21, 'Studentski trg', 'Студентски трг', 'Studentski trg', '26, 31, 37', 44.81880, 20.45720);
INSERT INTO stanice VALUES (89, 'Slavija', 'Славија', 'Slavija', '19, 21, 22', 44.80270, 20.46660);
INSERT INTO stanice VALUES (245, 'Đeram pijaca', 'Ђерам пијаца', 'Djeram pijaca', '2, 5, 7', 44.80550, 20.48370);
INSERT INTO stanice VALUES (520, 'Vukov spomenik', 'Вуков споменик', 'Vukov spomenik', '32, 40, 41', 44.80600, 20.47830);
INSERT INTO stanice VALUES (612, 'Njegoševa', 'Његошева', 'Njegoseva', '24, 37', 44.80420, 20.47240);
INSERT INTO stanice VALUES (1180, 'Čukarička padina', 'Чукаричка падина', 'Cukaricka padina', '53, 56', 44.77000, 20.41000);
INSERT INTO stanice VALUES (2001, 'Šumice', 'Шумице', 'Sumice', '25, 26', 44.79150, 20.49500);
INSERT INTO stanice VALUES (2150, 'Karađorđev park', 'Карађорђев парк', 'Karadjordjev park', '19, 21, 22', 44.79750, 20.46860);
