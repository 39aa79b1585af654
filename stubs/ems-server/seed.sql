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

-- ==== Objednávky: došlé a vydané objednávky, jejich položky, podpis vydaných objednávek

-- Received orders; kurz converts the order's currency to CZK (castka_mena = suma_b / kurz).
CREATE TABLE obj_dosle (doklad VARCHAR(20) PRIMARY KEY, datum DATE, kod_firmy VARCHAR(20), nazev_1r VARCHAR(100),
  objednav_externi VARCHAR(40), popis VARCHAR(200), status CHAR(1), kod_meny VARCHAR(3), kurz NUMERIC(10,4), zakazka VARCHAR(20),
  odpoved_status CHAR(1), odpoved_datum DATE, odpoved_text VARCHAR(1000), uvodni_text VARCHAR(2000), zaver_text VARCHAR(2000), poznamka VARCHAR(2000));
INSERT INTO obj_dosle VALUES
  ('OD240031', DATE '2024-03-04', '1001', 'Strojírny Brno a.s.', 'PO-2024-117', 'Hřídele pro linku 3', 'O', 'Kč', 1, 'Z24-0117',
   'A', DATE '2024-03-05', 'Potvrzujeme dodání do konce dubna.', '{\rtf1\ansi Dobrý den,\par objednáváme u Vás hřídele a ložiska.\par}',
   '{\rtf1\ansi S pozdravem\par Strojírny Brno}', 'Dodat na rampu 2.'),
  ('OD240032', DATE '2024-03-11', '1002', 'Elektro Zlín s.r.o.', 'EZ/88', 'Kryty rozvaděčů', 'O', 'EUR', 25, NULL,
   'N', NULL, NULL, NULL, NULL, NULL),
  ('OD240020', DATE '2024-02-12', '1001', 'Strojírny Brno a.s.', 'PO-2024-052', 'Hřídele', 'U', 'Kč', 1, 'Z24-0117',
   'A', DATE '2024-02-13', 'Potvrzeno.', NULL, NULL, NULL);

CREATE TABLE obj_dosle_pol (doklad VARCHAR(20) NOT NULL, poradi INTEGER NOT NULL, cmat VARCHAR(20), nazev VARCHAR(100), specifikace VARCHAR(200),
  sklad VARCHAR(10), mnozstvi NUMERIC(12,3), mnozstvi_vykryte NUMERIC(12,3), mj VARCHAR(5), cenamj_b NUMERIC(12,2), sazba_dph NUMERIC(5,2),
  datum_dodani DATE, PRIMARY KEY (doklad, poradi));
INSERT INTO obj_dosle_pol VALUES
  ('OD240031', 1, 'HR-40', 'Hřídel 40 mm', 'Hřídel 40 mm, kalená', 'SK01', 20, 8, 'ks', 450, 21, DATE '2024-04-30'),
  ('OD240031', 2, 'LOZ-6204', 'Ložisko 6204', 'Ložisko 6204', 'SK01', 40, 0, 'ks', 85, 21, DATE '2024-04-30'),
  ('OD240032', 1, 'KRYT-R1', 'Kryt rozvaděče', NULL, 'SK02', 10, 0, 'ks', 1200, 21, DATE '2024-05-15'),
  ('OD240020', 1, 'HR-40', 'Hřídel 40 mm', 'Hřídel 40 mm, kalená', 'SK01', 10, 10, 'ks', 440, 21, DATE '2024-02-28');

-- Unit prices in the order's currency; line totals in CZK (through kurz), as the app labels them.
CREATE VIEW obj_dosle_pol_v AS SELECT p.doklad, p.poradi, p.cmat, p.nazev, p.specifikace, p.sklad, p.mnozstvi, p.mnozstvi_vykryte, p.mj,
  p.cenamj_b, o.kod_meny, CAST(p.mnozstvi * p.cenamj_b * o.kurz AS NUMERIC(14,2)) AS cenacel_zakl_b,
  CAST(p.mnozstvi * p.cenamj_b * o.kurz * (100 + p.sazba_dph) / 100 AS NUMERIC(14,2)) AS cenacel_zakl_s, p.datum_dodani,
  o.kod_firmy, o.nazev_1r, o.objednav_externi, o.popis, o.zakazka
  FROM obj_dosle_pol p JOIN obj_dosle o ON o.doklad = p.doklad;

-- vykryti: N nothing delivered, V every line delivered, C in part; castka_mena in the order's currency.
CREATE VIEW obj_dosle_v AS SELECT o.doklad, o.datum, o.kod_firmy, o.nazev_1r, o.objednav_externi, o.popis, o.status,
  CASE WHEN SUM(p.mnozstvi_vykryte) = 0 THEN 'N' WHEN MIN(p.mnozstvi_vykryte - p.mnozstvi) >= 0 THEN 'V' ELSE 'C' END AS vykryti,
  SUM(p.cenacel_zakl_b) AS suma_b, SUM(p.cenacel_zakl_s) AS suma_s, CAST(SUM(p.mnozstvi * p.cenamj_b) AS NUMERIC(14,2)) AS castka_mena,
  o.kod_meny, o.odpoved_status, o.odpoved_datum, o.odpoved_text, o.uvodni_text, o.zaver_text, o.poznamka
  FROM obj_dosle o LEFT JOIN obj_dosle_pol_v p ON p.doklad = o.doklad
  GROUP BY o.doklad, o.datum, o.kod_firmy, o.nazev_1r, o.objednav_externi, o.popis, o.status, o.kod_meny,
  o.odpoved_status, o.odpoved_datum, o.odpoved_text, o.uvodni_text, o.zaver_text, o.poznamka;

-- Issued orders. podepisuje: the user who signs the order (NULL: no signature needed); podepsano A signed,
-- Z rejected, N not yet; podepsal_uzivatel: who signed or rejected it. suma is the sum of the lines.
CREATE TABLE obj_vydane (doklad VARCHAR(20) PRIMARY KEY, datum DATE, kod_firmy VARCHAR(20), nazev_1r VARCHAR(100), ulice VARCHAR(100),
  mesto VARCHAR(100), popis VARCHAR(200), status CHAR(1), kod_meny VARCHAR(3), kurz NUMERIC(10,4), suma_predpokl NUMERIC(14,2),
  podepisuje VARCHAR(30), podepsano CHAR(1) DEFAULT 'N' NOT NULL, podepsal_uzivatel VARCHAR(30), datum_podepsani TIMESTAMP,
  poznamka_podepsani VARCHAR(500), uvodni_text VARCHAR(2000), zaver_text VARCHAR(2000), poznamka VARCHAR(2000));
INSERT INTO obj_vydane VALUES
  ('OV240015', DATE '2024-03-06', '2001', 'Ocel s.r.o.', 'Hutní 12', 'Ostrava', 'Plech 2 mm', 'O', 'Kč', 1, 16000,
   'novak', 'N', NULL, NULL, NULL, NULL, NULL, NULL),
  ('OV240016', DATE '2024-03-08', '2002', 'Nástroje Kovo a.s.', 'Dílenská 5', 'Zlín', 'Frézy a vrtáky', 'O', 'Kč', 1, 62000,
   'novak', 'N', NULL, NULL, NULL, NULL, NULL, NULL),
  ('OV240014', DATE '2024-03-01', '2003', 'Barvy Morava s.r.o.', 'Nádražní 3', 'Olomouc', 'Barvy RAL', 'O', 'EUR', 25, 1300,
   'svoboda', 'N', NULL, NULL, NULL, '{\rtf1\ansi Objednáváme u Vás barvy dle nabídky.\par}', 'Děkujeme.', 'Dodat do skladu SK02.'),
  ('OV240012', DATE '2024-02-20', '2001', 'Ocel s.r.o.', 'Hutní 12', 'Ostrava', 'Tyče 20 mm', 'U', 'Kč', 1, 9000,
   'novak', 'A', 'novak', TIMESTAMP '2024-02-21 10:15:00', 'Schváleno', NULL, NULL, NULL),
  ('OV240010', DATE '2024-02-05', '2002', 'Nástroje Kovo a.s.', 'Dílenská 5', 'Zlín', 'Vrtáky', 'O', 'Kč', 1, 5000,
   'novak', 'Z', 'novak', TIMESTAMP '2024-02-06 08:40:00', 'Cena je příliš vysoká', NULL, NULL, NULL);

CREATE TABLE obj_vydane_pol (doklad VARCHAR(20) NOT NULL, poradi INTEGER NOT NULL, cmat VARCHAR(20), nazev VARCHAR(100), specifikace VARCHAR(200),
  sklad VARCHAR(10), mnozstvi NUMERIC(12,3), mnozstvi_prijate NUMERIC(12,3), mj VARCHAR(5), cena_mj NUMERIC(12,2), datum_dodani DATE,
  PRIMARY KEY (doklad, poradi));
INSERT INTO obj_vydane_pol VALUES
  ('OV240015', 1, 'PL-2', 'Plech 2 mm', 'Plech 2 mm, 1000x2000', 'SK01', 350, 0, 'kg', 44, DATE '2024-03-20'),
  ('OV240016', 1, 'FR-12', 'Fréza 12 mm', NULL, 'SK02', 20, 0, 'ks', 2100, DATE '2024-03-25'),
  ('OV240016', 2, 'VRT-8', 'Vrták 8 mm', NULL, 'SK02', 100, 0, 'ks', 180, DATE '2024-03-25'),
  ('OV240014', 1, 'BAR-RAL', 'Barva RAL 5010', NULL, 'SK02', 50, 0, 'l', 24, DATE '2024-03-15'),
  ('OV240012', 1, 'TY-20', 'Tyč 20 mm', NULL, 'SK01', 200, 200, 'kg', 42, DATE '2024-02-28'),
  ('OV240010', 1, 'VRT-8', 'Vrták 8 mm', NULL, 'SK02', 25, 10, 'ks', 190, DATE '2024-02-20');

CREATE VIEW obj_vydane_pol_v AS SELECT p.doklad, p.poradi, p.cmat, p.nazev, p.specifikace, p.sklad, p.mnozstvi, p.mnozstvi_prijate, p.mj,
  p.cena_mj, CAST(p.mnozstvi * p.cena_mj AS NUMERIC(14,2)) AS cena_celkem, o.kod_meny, p.datum_dodani AS datum, o.kod_firmy, o.nazev_1r, o.popis
  FROM obj_vydane_pol p JOIN obj_vydane o ON o.doklad = p.doklad;

-- vykryta: A when every line has been received in full.
CREATE VIEW obj_vydane_v AS SELECT o.*, (SELECT SUM(p.mnozstvi * p.cena_mj) FROM obj_vydane_pol p WHERE p.doklad = o.doklad) AS suma,
  CASE WHEN EXISTS (SELECT 1 FROM obj_vydane_pol p WHERE p.doklad = o.doklad AND p.mnozstvi_prijate < p.mnozstvi) THEN 'N' ELSE 'A' END AS vykryta
  FROM obj_vydane o;

-- Signing limit per user in Kč: approving an order above it needs a confirmation (status 101).
CREATE TABLE obj_vydane_limity (uzivatel VARCHAR(30) PRIMARY KEY, limit_podpisu NUMERIC(14,2) NOT NULL);
INSERT INTO obj_vydane_limity VALUES ('novak', 50000), ('svoboda', 20000);

-- Server filters of the issued-orders list (/EMS/list/obecny filtr=SOBJVT); podminka over the list's columns.
INSERT INTO filtry VALUES
  ('SOBJVT', 'Nad 50 000 Kč', 'suma * kurz > 50000', 1),
  ('SOBJVT', 'V cizí měně', 'kod_meny <> ''Kč''', 2);

INSERT INTO dokumenty VALUES
  (1201, 'OBJ_DOSLE', 'OD240031', 'Objednávka zákazníka', 'Sken objednávky PO-2024-117', TIMESTAMP '2024-03-04 11:00:00', 'txt',
   'objednavky/OD240031.txt', X'4f626a65646e61766b6120504f2d323032342d3131370a'),
  (1202, 'OBJ_VYDANE', 'OV240014', 'Nabídka dodavatele', 'Nabídka barev RAL', TIMESTAMP '2024-03-07 09:00:00', 'pdf',
   'objednavky/nabidka_OV240014.pdf', X'255044462d312e340a');
