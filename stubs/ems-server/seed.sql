-- Stand-in for the ERP's EMS JSON server (not the real server): schema and rows of its in-memory
-- H2 database, loaded at every start. One section per module: a module adds its tables and rows
-- in a section of its own below the base section.

-- ==== Základ: server, zařízení, uživatelé, práva, databáze, seznamy, notifikace, dokumenty, aplikace

CREATE TABLE verze (server VARCHAR(50), major VARCHAR(10), minor VARCHAR(10), release VARCHAR(10), build VARCHAR(10), license VARCHAR(100));
INSERT INTO verze VALUES ('EMS (náhradní server)', '1', '0', '0', '1', 'Testovací licence');

-- Server accounts for HTTP Basic authentication (server user and password of the connection form).
CREATE TABLE server_ucty (uzivatel VARCHAR(50) PRIMARY KEY, heslo VARCHAR(50) NOT NULL);
INSERT INTO server_ucty VALUES ('ems', 'ems');

-- Devices; /EMS/devicereg adds rows with potvrzeno 'N', /EMS/confirm sets 'A'.
CREATE TABLE zarizeni (id VARCHAR(40) PRIMARY KEY, nazev VARCHAR(100) NOT NULL, kod_potvrzeni VARCHAR(20), potvrzeno CHAR(1) DEFAULT 'N' NOT NULL);
INSERT INTO zarizeni VALUES
  ('TERMINAL-01', 'Sklad - terminál 1', NULL, 'A'),
  ('TERMINAL-02', 'Terminál čeká na potvrzení', '424242', 'N');

CREATE TABLE uzavod (zavod VARCHAR(10) PRIMARY KEY, nazev VARCHAR(100));
INSERT INTO uzavod VALUES ('01', 'Závod Brno'), ('02', 'Závod Zlín'), ('03', 'Závod Olomouc');

CREATE TABLE databaze (id VARCHAR(20) PRIMARY KEY, nazev VARCHAR(100), popis VARCHAR(200));
INSERT INTO databaze VALUES
  ('ENTRY', 'Entry', 'Ostrá databáze'),
  ('ENTRY_TEST', 'Entry test', 'Testovací databáze'),
  ('ENTRY_2019', 'Entry 2019', 'Archiv roku 2019');

-- Users; the app sends md5(UPPER(password)) in lower-case hex, the server hashes heslo the same way.
CREATE TABLE uzivatele (uzivatel VARCHAR(30) PRIMARY KEY, heslo VARCHAR(50) NOT NULL, jmeno VARCHAR(100), zavod VARCHAR(10));
INSERT INTO uzivatele VALUES
  ('novak', 'heslo', 'Jan Novák', '01'),
  ('svoboda', 'Tajne.123', 'Eva Svobodová', '02'),
  ('dvorak', 'sklad', 'Petr Dvořák', '03');

CREATE TABLE uzivatele_db (uzivatel VARCHAR(30) NOT NULL, db_id VARCHAR(20) NOT NULL, PRIMARY KEY (uzivatel, db_id));
INSERT INTO uzivatele_db VALUES ('novak', 'ENTRY'), ('svoboda', 'ENTRY'), ('svoboda', 'ENTRY_TEST'), ('dvorak', 'ENTRY_TEST');

-- Module rights codes of the app (Entry's module list).
CREATE TABLE moduly (id_prava VARCHAR(10) PRIMARY KEY, nazev VARCHAR(100));
INSERT INTO moduly VALUES
  ('20000101', 'CRM příležitosti'), ('20000102', 'CRM realizace prodejů'),
  ('20000201', 'Sklad'), ('20000202', 'Zobrazit prodejní ceny'),
  ('20000301', 'Stav umístění'), ('20000302', 'Změna umístění'), ('20000303', 'Požadavky na obaly'),
  ('20000304', 'Požadavky na pomoc'), ('20000305', 'Přiřadit přípravek'), ('20000306', 'Vzhledová kontrola'),
  ('20000401', 'Průběžné výsledky'), ('20000402', 'Náklady a výnosy'), ('20000403', 'Prodej dle odběratelů'),
  ('20000404', 'Nákup dle dodavatelů'), ('20000405', 'TOP položky'), ('20000406', 'Pohledávky po splatnosti'),
  ('20000407', 'Závazky po splatnosti'), ('20000408', 'Nevykryté objednávky došlé'), ('20000409', 'Kurzovní lístek'),
  ('20000410', 'Objednávky došlé'),
  ('20000501', 'Adresář firem'),
  ('20000600', 'Pracovníci'), ('20000601', 'Pracovníci OOPP'), ('20000602', 'OOPP požadavky'), ('20000603', 'OOPP šuplík'),
  ('20000701', 'Objednávky vydané'), ('20000702', 'Podpis objednávek vydaných'),
  ('20000801', 'Inventura majetku');

-- Rights per user and module code: visible/edit/insert/delete as A/N.
CREATE TABLE prava (uzivatel VARCHAR(30) NOT NULL, id_prava VARCHAR(10) NOT NULL, zobrazit CHAR(1), upravit CHAR(1), zapsat CHAR(1), smazat CHAR(1), PRIMARY KEY (uzivatel, id_prava));
INSERT INTO prava SELECT 'novak', id_prava, 'A', 'A', 'A', 'A' FROM moduly;
INSERT INTO prava SELECT 'svoboda', id_prava, 'A', 'N', CASE WHEN id_prava LIKE '200001%' THEN 'A' ELSE 'N' END, 'N'
  FROM moduly WHERE id_prava LIKE '200001%' OR id_prava LIKE '200004%';
INSERT INTO prava SELECT 'dvorak', id_prava, CASE WHEN id_prava = '20000202' THEN 'N' ELSE 'A' END,
  CASE WHEN id_prava = '20000302' THEN 'A' ELSE 'N' END, 'N', 'N'
  FROM moduly WHERE id_prava LIKE '200002%' OR id_prava LIKE '200003%' OR id_prava = '20000801';

-- /EMS/list/obecny modul+nazev: form settings; nazev of the request is a LIKE pattern on formular.
CREATE TABLE form_nastaveni (modul VARCHAR(10) NOT NULL, formular VARCHAR(30) NOT NULL, nazev VARCHAR(60) NOT NULL, hodnota VARCHAR(1000));
INSERT INTO form_nastaveni VALUES
  ('P', 'FIRMY', 'ICO', 'A'), ('P', 'FIRMY', 'DIC', 'A'),
  ('P', 'CRM', 'SPECIAL_PRO_SANELA', 'N'),
  ('SNPZ', 'SKLAD', 'ZAKMAT', 'N');

-- /EMS/list/obecny filtr=<table>: named filters; podminka is the SQL condition a module applies.
CREATE TABLE filtry (tabulka VARCHAR(30) NOT NULL, nazev VARCHAR(60) NOT NULL, podminka VARCHAR(1000), poradi INTEGER DEFAULT 0);
INSERT INTO filtry VALUES
  ('FFIRMY', 'Aktivní firmy', 'VYRAZENA = ''N''', 1),
  ('FFIRMY', 'Vyřazené firmy', 'VYRAZENA = ''A''', 2);

-- /EMS/list/obecny tabulka+sloupec: the description (popis) expression of a codebook; without a row popis is empty.
CREATE TABLE ciselniky (tabulka VARCHAR(30) NOT NULL, sloupec VARCHAR(30) NOT NULL, popis VARCHAR(200) NOT NULL, PRIMARY KEY (tabulka, sloupec));
INSERT INTO ciselniky VALUES ('UZAVOD', 'ZAVOD', 'NAZEV');

-- Notifications (/EMS/notifikace). A row is for one user (uzivatel) or all (NULL), one database or
-- all, and needs the module right id_prava when one is set; zavod is matched by 140zavod.
-- Modules may redefine the view notifikace_v to add rows computed from their own tables.
CREATE TABLE notifikace (id_typ INTEGER NOT NULL, sys_klic VARCHAR(30) NOT NULL, nazev VARCHAR(100),
  text_1 VARCHAR(100), text_2 VARCHAR(100), text_3 VARCHAR(100), text_4 VARCHAR(100), hodnota_1 NUMERIC(18,4),
  popis VARCHAR(500), datum_1 TIMESTAMP, uzivatel VARCHAR(30), db_id VARCHAR(20), zavod VARCHAR(10), id_prava VARCHAR(10));
INSERT INTO notifikace VALUES
  (100, 'OB-1', 'Požadavek na obaly', 'Závod Brno', 'Paleta EUR', NULL, NULL, 12, NULL, DATEADD('MINUTE', -10, LOCALTIMESTAMP), NULL, 'ENTRY', '01', '20000303'),
  (110, 'PO-7', 'Požadavek na pomoc', 'seřizovače', 'Z24-0117', '30 - lisování', NULL, NULL, 'Lis L12', DATEADD('MINUTE', -5, LOCALTIMESTAMP), NULL, 'ENTRY', '01', '20000304'),
  (140, 'MA-3', 'Požadavek na materiál', 'Závod Zlín', '08:00', 'SK01', 'SK02', NULL, 'Linka 2', DATEADD('DAY', 1, CURRENT_DATE), NULL, NULL, '02', NULL),
  (150, 'OV240015', 'Objednávka k podpisu', NULL, NULL, NULL, NULL, 15400, 'Ocel s.r.o. - plech 2 mm', LOCALTIMESTAMP, 'novak', 'ENTRY', NULL, '20000702');
CREATE VIEW notifikace_v AS SELECT * FROM notifikace;

-- Document attachments (/EMS/dokumenty): agenda FIRMY, PRILEZIT, OBJ_DOSLE, OBJ_VYDANE or SKL_POLOZKY + record key.
CREATE TABLE dokumenty (id_dokumentu INTEGER PRIMARY KEY, agenda VARCHAR(20) NOT NULL, klic VARCHAR(30) NOT NULL, titulek VARCHAR(100),
  popis VARCHAR(500), registrace TIMESTAMP, typ VARCHAR(10), soubor VARCHAR(260), obsah BLOB);
INSERT INTO dokumenty VALUES
  (1, 'FIRMY', '1001', 'Rámcová smlouva', 'Smlouva na rok 2024', TIMESTAMP '2024-01-15 09:30:00', 'txt', 'smlouvy/smlouva_1001.txt',
   X'52616d636f766120736d6c6f75766120632e203130303120286e61687261646e692073657276657220454d53290a'),
  (2, 'FIRMY', '1001', 'Web firmy', '', TIMESTAMP '2024-02-01 08:00:00', 'url', 'https://www.example.com/', NULL);

-- App builds (/EMS/apk/aktualizace): the newest one above the version the app sends is downloaded.
CREATE TABLE aplikace (id VARCHAR(20) DEFAULT '' NOT NULL, verze VARCHAR(20) NOT NULL, soubor VARCHAR(100), obsah BLOB, PRIMARY KEY (id, verze));
INSERT INTO aplikace VALUES ('', '1.0', 'entry.apk', X'504b030420454d53207374616e642d696e3a20706c616365686f6c6465722041504b20312e300a');

-- ==== Sklad: materiály, zásoby po skladech (SZASOBY), skladové pohyby, prodejní ceny, výrobkové normy

CREATE TABLE sklady (sklad VARCHAR(10) PRIMARY KEY, nazev VARCHAR(100));
INSERT INTO sklady VALUES ('S01', 'Hlavní sklad Brno'), ('S02', 'Sklad hotových výrobků'), ('S03', 'Sklad náhradních dílů');

-- Materials and products; skupina and vyrazena serve the norm list (vyrobkovenormy).
CREATE TABLE materialy (cmat VARCHAR(20) PRIMARY KEY, nazev VARCHAR(100), specifikace VARCHAR(200), mj VARCHAR(10),
  skupina VARCHAR(30), vyrazena CHAR(1) DEFAULT 'N' NOT NULL);
INSERT INTO materialy VALUES
  ('VYR-100', 'Čerpadlo ČP 100', 'Odstředivé čerpadlo 1,5 kW', 'ks', 'VÝROBKY', 'N'),
  ('VYR-200', 'Čerpadlo ČP 200', 'Čerpadlo ČP 200', 'ks', 'VÝROBKY', 'N'),
  ('VYR-050', 'Čerpadlo ČP 50', 'Starý typ', 'ks', 'VÝROBKY', 'A'),
  ('POL-10', 'Skříň čerpadla', 'Litina', 'ks', 'POLOTOVARY', 'N'),
  ('MAT-1', 'Plech 2 mm', 'Ocel S235', 'kg', 'MATERIÁL', 'N'),
  ('MAT-2', 'Šroub M8x20', 'Pozink', 'ks', 'MATERIÁL', 'N'),
  ('ND-1', 'Těsnění hřídele', 'NBR 20x35', 'ks', 'NÁHRADNÍ DÍLY', 'N'),
  ('ND-2', 'Ložisko 6204', '6204-2RS', 'ks', 'NÁHRADNÍ DÍLY', 'N');

-- Stock per store, material and order material (zakmat, '' for none): the codebook SZASOBY.SKLAD.
CREATE TABLE szasoby (sklad VARCHAR(10) NOT NULL, cmat VARCHAR(20) NOT NULL, zakmat VARCHAR(20) DEFAULT '' NOT NULL,
  stav NUMERIC(18,4), mnozstvi_disp NUMERIC(18,4), minimum NUMERIC(18,4), maximum NUMERIC(18,4), vyrazeno CHAR(1) DEFAULT 'N' NOT NULL,
  PRIMARY KEY (sklad, cmat, zakmat));
INSERT INTO szasoby VALUES
  ('S01', 'MAT-1', '', 1250.5, 1000.5, 500, 2000, 'N'),
  ('S01', 'MAT-2', '', 40, 40, 100, NULL, 'N'),
  ('S01', 'MAT-2', 'Z24-0117', 200, 150, NULL, NULL, 'N'),
  ('S01', 'ND-1', '', 0, 0, NULL, NULL, 'A'),
  ('S02', 'VYR-100', '', 12, 10, 2, 10, 'N'),
  ('S03', 'ND-1', '', 30, 30, 10, 50, 'N'),
  ('S03', 'ND-2', '', 8, 8, NULL, NULL, 'N');
INSERT INTO ciselniky VALUES ('SZASOBY', 'SKLAD', '(SELECT s.nazev FROM sklady s WHERE s.sklad = SZASOBY.SKLAD)');

-- Named filters of the stock list (SZASOBY, over table szasoby z) and of the norm list (SNORMYT, over materialy m).
INSERT INTO filtry VALUES
  ('SZASOBY', 'Pod minimem', 'z.stav < z.minimum', 1),
  ('SZASOBY', 'Nad maximem', 'z.stav > z.maximum', 2),
  ('SZASOBY', 'Disponibilní', 'z.mnozstvi_disp > 0', 3),
  ('SNORMYT', 'Výrobky', 'm.skupina = ''VÝROBKY''', 1),
  ('SNORMYT', 'Polotovary', 'm.skupina = ''POLOTOVARY''', 2);

-- Stock movements; the running balance mnoz_zust is summed by the server.
CREATE TABLE skl_pohyby (sklad VARCHAR(10) NOT NULL, cmat VARCHAR(20) NOT NULL, zakmat VARCHAR(20) DEFAULT '' NOT NULL,
  doklad VARCHAR(20) NOT NULL, doklad_rad INTEGER NOT NULL, typ_dok VARCHAR(10), serio_cislo VARCHAR(30), zakazka VARCHAR(20),
  doklad_fak VARCHAR(20), zavod VARCHAR(10), stredisko VARCHAR(10), mnozstvi NUMERIC(18,4), oceneni NUMERIC(18,2), datum DATE);
INSERT INTO skl_pohyby VALUES
  ('S01', 'MAT-1', '', 'PR24-001', 1, 'PRIJEM', NULL, NULL, 'FD24-0031', '01', '110', 1500, 42000, DATE '2024-02-05'),
  ('S01', 'MAT-1', '', 'VY24-014', 2, 'VYDEJ', NULL, 'Z24-0117', NULL, '01', '210', -249.5, -6986, DATE '2024-03-11'),
  ('S01', 'MAT-2', '', 'PR24-002', 1, 'PRIJEM', NULL, NULL, NULL, '01', '110', 40, 120, DATE '2024-02-06'),
  ('S02', 'VYR-100', '', 'MP24-003', 1, 'MANPRJ', 'SN-0042', 'Z24-0117', NULL, '01', '300', 12, 54000, DATE '2024-04-02');

-- Sale prices of a material; platnost (A/N) is computed from the validity period.
CREATE TABLE prodejni_ceny (sys_klic INTEGER PRIMARY KEY, cmat VARCHAR(20) NOT NULL, kod_ceny VARCHAR(5), kod_firmy VARCHAR(20),
  od_mnozstvi NUMERIC(18,4), max_vyse_slevy NUMERIC(5,2), cenamj_b NUMERIC(18,2), cenamj_s NUMERIC(18,2), mena VARCHAR(3),
  pocatek_platnosti DATE, konec_platnosti DATE);
INSERT INTO prodejni_ceny VALUES
  (1, 'VYR-100', '1', NULL, 0, 5, 15000, 18150, 'CZK', DATE '2024-01-01', NULL),
  (2, 'VYR-100', '2', '1001', 10, NULL, 14000, 16940, 'CZK', DATE '2024-01-01', NULL),
  (3, 'VYR-100', '1', NULL, 0, NULL, 13500, 16335, 'CZK', DATE '2022-01-01', DATE '2023-12-31');

-- Product norms: the components (cmat) of a product (vyrobek), a component may have a norm of its own;
-- a row without cmat is a text line; atribut_3 marks a spare part.
CREATE TABLE normy (vyrobek VARCHAR(20) NOT NULL, poradi INTEGER NOT NULL, cmat VARCHAR(20), nazev VARCHAR(100), specifikace VARCHAR(200),
  mnozstvi NUMERIC(18,4), atribut_3 VARCHAR(20), PRIMARY KEY (vyrobek, poradi));
INSERT INTO normy VALUES
  ('VYR-100', 1, 'POL-10', NULL, NULL, 1, NULL),
  ('VYR-100', 2, 'ND-1', NULL, NULL, 2, 'ND'),
  ('VYR-100', 3, 'ND-2', NULL, NULL, 1, 'ND'),
  ('VYR-100', 4, NULL, 'Montážní návod', 'Návod k čerpadlu', NULL, NULL),
  ('POL-10', 1, 'MAT-1', NULL, NULL, 3.5, NULL),
  ('POL-10', 2, 'MAT-2', NULL, NULL, 8, NULL),
  ('VYR-200', 1, 'POL-10', NULL, NULL, 1, NULL),
  ('VYR-050', 1, 'MAT-1', NULL, NULL, 2, NULL);

INSERT INTO dokumenty VALUES
  (10, 'SKL_POLOZKY', 'VYR-100', 'Katalogový list', 'Čerpadlo ČP 100', TIMESTAMP '2024-03-01 10:00:00', 'txt', 'katalog/cp100.txt',
   X'4b6174616c6f676f7679206c69737420c48c50203130300a');
