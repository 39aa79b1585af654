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

-- ==== Majetek: inventura majetku (assets, workplaces, start of the inventory per database)

CREATE TABLE inv_zahajeni (db_id VARCHAR(20) PRIMARY KEY, datum_zahajeni DATE, typ_zahajeni CHAR(1));
INSERT INTO inv_zahajeni VALUES ('ENTRY', DATE '2026-12-01', 'D'), ('ENTRY_TEST', DATE '2026-11-15', 'L');

CREATE TABLE inv_pracoviste (db_id VARCHAR(20) NOT NULL, pracoviste VARCHAR(20) NOT NULL, nazev VARCHAR(100), identifikace VARCHAR(40),
  PRIMARY KEY (db_id, pracoviste));
INSERT INTO inv_pracoviste VALUES
  ('ENTRY', 'PRAC01', 'Kancelář vedení', 'PRAC01'),
  ('ENTRY', 'PRAC02', 'Dílna', 'PRAC02'),
  ('ENTRY_TEST', 'PRAC01', 'Testovací kancelář', 'PRAC01');

-- pocet_inv and nove_pracoviste hold the counts the app uploads
CREATE TABLE inv_majetek (db_id VARCHAR(20) NOT NULL, typ CHAR(1) NOT NULL, inv_cislo INTEGER NOT NULL, nazev VARCHAR(100),
  carovy_kod VARCHAR(40), pracoviste VARCHAR(20), odpovedna_osoba VARCHAR(100), puv_stav INTEGER, pocet_inv INTEGER DEFAULT 0,
  nove_pracoviste VARCHAR(20) DEFAULT '', PRIMARY KEY (db_id, typ, inv_cislo));
INSERT INTO inv_majetek (db_id, typ, inv_cislo, nazev, carovy_kod, pracoviste, odpovedna_osoba, puv_stav) VALUES
  ('ENTRY', 'D', 1001, 'Notebook Lenovo', '8590001001', 'PRAC01', 'Jan Novák', 1),
  ('ENTRY', 'D', 1002, 'Monitor Dell', '8590001002', 'PRAC01', 'Jan Novák', 1),
  ('ENTRY', 'D', 1003, 'Vrtačka Bosch', '8590001003', 'PRAC02', 'Petr Dvořák', 1),
  ('ENTRY', 'L', 2001, 'Soustruh SV18', '8590002001', 'PRAC02', 'Petr Dvořák', 1),
  ('ENTRY_TEST', 'D', 1001, 'Tiskárna HP', '8590009001', 'PRAC01', 'Eva Svobodová', 1);

-- ==== Výroba: stroje, požadavky na obaly a pomoc, vzhledová kontrola, přípravky, umístění a formy, dodací listy

CREATE TABLE zstroje (stroj VARCHAR(20) PRIMARY KEY, nazev VARCHAR(100), zavod VARCHAR(10));
INSERT INTO zstroje VALUES ('L12', 'Lis L12', '01'), ('L14', 'Lis L14', '01'), ('K03', 'Kontrolní stůl K03', '01'), ('S21', 'Svářecí linka S21', '02');
INSERT INTO ciselniky VALUES ('ZSTROJE', 'STROJ', 'NAZEV');

-- status O open, V being handled, D delivered (no longer listed)
CREATE TABLE vyr_pozadavky_obaly (sys_klic INTEGER PRIMARY KEY, cmat VARCHAR(30), nazev VARCHAR(100), specifikace VARCHAR(100), zakmat VARCHAR(30),
  cislo_stroje VARCHAR(20), mnozstvi NUMERIC(18,4), mj VARCHAR(10), zavod VARCHAR(10), status CHAR(1));
INSERT INTO vyr_pozadavky_obaly VALUES
  (501, 'OB-EUR', 'Paleta EUR', '1200x800', 'Z24-0117', 'L12', 12, 'ks', '01', 'O'),
  (502, 'OB-KRAB', 'Krabice 600x400', NULL, NULL, 'L14', 40, 'ks', '01', 'V'),
  (503, 'OB-EUR', 'Paleta EUR', '1200x800', NULL, 'S21', 5, 'ks', '02', 'O'),
  (504, 'OB-FOL', 'Fólie stretch', NULL, NULL, 'L12', 2, 'role', '01', 'D');

-- pomoc_typ 1 seřizovač, 2 údržba, 3 kvalita (the notification types 110, 120, 130)
CREATE TABLE vyr_pozadavky_pomoc (sys_klic INTEGER PRIMARY KEY, stroj VARCHAR(20), pomoc_typ INTEGER, osoba VARCHAR(100), zakazka VARCHAR(30),
  operace VARCHAR(60), cas_start TIMESTAMP);
INSERT INTO vyr_pozadavky_pomoc VALUES
  (701, 'L12', 1, 'Jan Novák', 'Z24-0117', '30 - lisování', TIMESTAMP '2024-05-02 07:45:00'),
  (702, 'L14', 1, 'Petr Dvořák', 'Z24-0120', '30 - lisování', TIMESTAMP '2024-05-02 08:10:00'),
  (703, 'L12', 2, 'Jan Novák', NULL, NULL, TIMESTAMP '2024-05-02 09:00:00'),
  (704, 'S21', 3, 'Eva Svobodová', 'Z24-0131', '50 - svařování', TIMESTAMP '2024-05-02 10:30:00');

-- vypocet A: a row computed from the route (stroj_od > pres_stroje stroj_do in cas seconds)
CREATE TABLE vyr_vzhled_kontrola (zavod VARCHAR(10), pozice VARCHAR(20), poradi INTEGER, stroj VARCHAR(20), zakazka VARCHAR(30), vyrobek VARCHAR(30),
  vypocet CHAR(1), stroj_od VARCHAR(20), pres_stroje VARCHAR(60), stroj_do VARCHAR(20), cas INTEGER, cas_prichodu VARCHAR(10),
  vzhledova_kontrola_nasled VARCHAR(100), vzhledova_kontrola_nesplnena CHAR(1));
INSERT INTO vyr_vzhled_kontrola VALUES
  ('01', 'K03', 1, 'L12', 'Z24-0117', 'V-100', 'N', NULL, NULL, NULL, NULL, '08:15', 'Kontrola po 50 ks', 'N'),
  ('01', 'K03', 2, 'L14', 'Z24-0120', 'V-200', 'A', 'L14', 'L12, ', 'K03', 45, '08:40', 'Kontrola každého kusu', 'A'),
  ('01', 'L12', 1, 'L14', 'Z24-0120', 'V-200', 'N', NULL, NULL, NULL, NULL, '09:05', 'Kontrola po 20 ks', 'N'),
  ('02', 'S21', 1, 'S21', 'Z24-0131', 'V-310', 'N', NULL, NULL, NULL, NULL, '10:00', 'Kontrola svarů', 'N');

CREATE TABLE vyr_zakazky (zakazka VARCHAR(30) PRIMARY KEY, vyrobek VARCHAR(30), nazev VARCHAR(100));
INSERT INTO vyr_zakazky VALUES ('Z24-0117', 'V-100', 'Držák motoru'), ('Z24-0120', 'V-200', 'Kryt převodovky'), ('Z24-0131', 'V-310', 'Rám sedadla');
CREATE TABLE vyr_pripravky (pripravek VARCHAR(30) PRIMARY KEY, nazev VARCHAR(100), zakazka VARCHAR(30));
INSERT INTO vyr_pripravky VALUES ('P-100', 'Upínací přípravek držáku', NULL), ('P-200', 'Kontrolní šablona krytu', 'Z24-0117');

-- Locations; forms (prefix + kod, e.g. FL120) lie in a location; stock items in locations.
CREATE TABLE vyr_umisteni (kod VARCHAR(20) PRIMARY KEY, popis VARCHAR(100));
INSERT INTO vyr_umisteni VALUES ('A01', 'Regál A01'), ('A02', 'Regál A02'), ('EXP01', 'Expedice - rampa 1');
CREATE TABLE vyr_formy (prefix VARCHAR(5) NOT NULL, kod VARCHAR(20) NOT NULL, popis VARCHAR(100), hmotnost NUMERIC(18,4), nasled_umisteni VARCHAR(20),
  umisteni VARCHAR(20), PRIMARY KEY (prefix, kod));
INSERT INTO vyr_formy VALUES
  ('FL', '120', 'Forma lisovací 120', 350.5, 'L12', 'A01'),
  ('FV', '120', 'Forma vstřikovací 120', 120.25, NULL, 'A02'),
  ('FV', '200', 'Forma vstřikovací 200', 98, NULL, 'A01');
CREATE TABLE vyr_umisteni_stav (umisteni VARCHAR(20), cmat VARCHAR(30), popis VARCHAR(200), etiketa VARCHAR(30), zakmat VARCHAR(30), palety VARCHAR(200),
  pocet_palet INTEGER, prijem DATE, mnozstvi NUMERIC(18,4), mj VARCHAR(10), pocet INTEGER);
INSERT INTO vyr_umisteni_stav VALUES
  ('A02', 'PL-2MM', 'Plech 2 mm', 'ET-0001', 'Z24-0117', 'PAL-11' || CHAR(10) || 'PAL-12', 2, DATE '2024-04-20', 150, 'kg', 3),
  ('EXP01', 'PL-2MM', 'Plech 2 mm', 'ET-0002', NULL, NULL, NULL, DATE '2024-04-28', 40, 'kg', 0);
CREATE VIEW vyr_umisteni_obsah AS
  SELECT umisteni AS kod, cmat, popis, etiketa, zakmat, palety, pocet_palet, prijem, mnozstvi, mj, pocet FROM vyr_umisteni_stav
  UNION ALL SELECT umisteni, prefix || kod, popis, NULL, NULL, NULL, NULL, NULL, 1, 'ks', NULL FROM vyr_formy WHERE umisteni IS NOT NULL;

-- Requests to send a form (to a customer or a location); a change of location with a request closes it and makes a delivery note.
CREATE TABLE vyr_firmy (kod_firmy VARCHAR(10) PRIMARY KEY, nazev_1r VARCHAR(50), nazev_2r VARCHAR(50), ulice VARCHAR(50), mesto VARCHAR(50), psc VARCHAR(10),
  stat VARCHAR(3), e_mail VARCHAR(200), telefon_1 VARCHAR(20), telefon_2 VARCHAR(20));
INSERT INTO vyr_firmy VALUES
  ('0001', 'Strojírny Brno a.s.', 'závod 01', 'Hněvkovského 30', 'Brno', '61700', 'CZ', 'expedice@strojirny.cz', '+420 543 000 100', NULL),
  ('2001', 'Lisovna Hodonín s.r.o.', NULL, 'Průmyslová 7', 'Hodonín', '69501', 'CZ', 'lisovna@hodonin.cz', '+420 518 300 200', '+420 603 111 222');
CREATE TABLE vyr_pozadavky_formy (id INTEGER PRIMARY KEY, kod_formy VARCHAR(25), kod_umisteni VARCHAR(20), datum_odeslani_plan DATE, poznamka_odeslani VARCHAR(500),
  kod_zadavatele VARCHAR(30), kod_dodavatele VARCHAR(10), kod_odberatele VARCHAR(10), duvod VARCHAR(500), poznamka VARCHAR(500), datum DATE, priorita CHAR(1),
  mnozstvi NUMERIC(18,4), vcetne_vlast_temp_hadice CHAR(1), spec_upinani_formy CHAR(1), vyrizeno CHAR(1) DEFAULT 'N');
INSERT INTO vyr_pozadavky_formy VALUES
  (31, 'FL120', 'EXP01', DATE '2024-05-06', 'Odvoz vlastní dopravou', 'novak', '0001', '2001', 'Výroba série u odběratele', 'Přiložit protokol', DATE '2024-05-02', 'V', 1, 'A', 'N', 'N'),
  (32, 'FL120', NULL, DATE '2024-05-20', NULL, 'dvorak', '0001', '2001', 'Oprava', NULL, DATE '2024-05-03', 'N', 1, 'N', 'N', 'N');
CREATE TABLE vyr_dodaci_listy (doklad INTEGER GENERATED BY DEFAULT AS IDENTITY (START WITH 240001) PRIMARY KEY, id_pozadavku INTEGER, datum TIMESTAMP, ustrojena CHAR(1), poznamka_pripravy VARCHAR(500));

-- A user with the location change right only (not the location status right).
INSERT INTO uzivatele VALUES ('horak', 'forma', 'Karel Horák', '01');
INSERT INTO uzivatele_db VALUES ('horak', 'ENTRY');
INSERT INTO prava VALUES ('horak', '20000302', 'A', 'A', 'N', 'N');
