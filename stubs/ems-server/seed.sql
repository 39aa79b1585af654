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
  FROM moduly WHERE id_prava LIKE '200002%' OR id_prava LIKE '200003%' OR id_prava IN ('20000410', '20000801');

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
  ('ENTRY', '01', 'Kancelář vedení', 'PRAC01'),
  ('ENTRY', '02', 'Dílna', 'PRAC02'),
  ('ENTRY_TEST', '01', 'Testovací kancelář', 'PRAC01');

-- pocet_inv and nove_pracoviste hold the counts the app uploads; a workplace's label reads PRAC + its code
CREATE TABLE inv_majetek (db_id VARCHAR(20) NOT NULL, typ CHAR(1) NOT NULL, inv_cislo INTEGER NOT NULL, nazev VARCHAR(100),
  carovy_kod VARCHAR(40), pracoviste VARCHAR(20), odpovedna_osoba VARCHAR(100), puv_stav INTEGER, pocet_inv INTEGER DEFAULT 0,
  nove_pracoviste VARCHAR(20) DEFAULT '', PRIMARY KEY (db_id, typ, inv_cislo));
INSERT INTO inv_majetek (db_id, typ, inv_cislo, nazev, carovy_kod, pracoviste, odpovedna_osoba, puv_stav) VALUES
  ('ENTRY', 'D', 1001, 'Notebook Lenovo', '8590001001', '01', 'Jan Novák', 1),
  ('ENTRY', 'D', 1002, 'Monitor Dell', '8590001002', '01', 'Jan Novák', 1),
  ('ENTRY', 'D', 1003, 'Vrtačka Bosch', '8590001003', '02', 'Petr Dvořák', 1),
  ('ENTRY', 'L', 2001, 'Soustruh SV18', '8590002001', '02', 'Petr Dvořák', 1),
  ('ENTRY_TEST', 'D', 1001, 'Tiskárna HP', '8590009001', '01', 'Eva Svobodová', 1);
-- ==== Adresář: firmy (FFIRMY, also the codebook FFIRMY.STAT), bankovní účty, pobočky, skupiny, osoby, kategorie, dealerské slevy; nabídky, výdejky, příjemky
-- Codes as the app translates them (Form.prevodZkratky: kod_ceny 1 → C1, creditc_status 2 → Zvýšené riziko, ...);
-- osobni_cislo is the firm's sales representative (/EMS/adresar/firmy osobnicislo=).
CREATE TABLE ffirmy (kod_firmy VARCHAR(20) PRIMARY KEY, nazev_1r VARCHAR(100) NOT NULL, ico VARCHAR(12), dic VARCHAR(14), ulice VARCHAR(100),
  mesto VARCHAR(60), stat VARCHAR(3), kontakt VARCHAR(60), telefon_1 VARCHAR(30), e_mail VARCHAR(60), vyrazena CHAR(1) DEFAULT 'N' NOT NULL,
  creditc_status VARCHAR(2), kod_ceny VARCHAR(5), kod_dealera VARCHAR(10), kod_dokl_slevy VARCHAR(10), fakt_konec_mesice CHAR(1),
  zakaz_vyst_faktur CHAR(1), smer_prodeje CHAR(1), priorita_vsm CHAR(1), isir_status VARCHAR(2), platce_poplatku CHAR(1),
  poznamka VARCHAR(1000), osobni_cislo VARCHAR(10));
INSERT INTO ffirmy VALUES
  ('1001', 'Ocel s.r.o.', '25123456', 'CZ25123456', 'Průmyslová 12', 'Brno', 'CZ', 'Ing. Karel Dvořák', '+420 541 000 111', 'obchod@ocel.cz', 'N',
   '2', '1', '1', '5', 'N', 'N', 'T', 'P', 'N', 'S', 'Stálý dodavatel plechů.', '101'),
  ('1002', 'Dřevo Zlín a.s.', '46987654', 'CZ46987654', 'Lesní 5', 'Zlín', 'CZ', 'Marie Horáková', '+420 577 222 333', 'info@drevozlin.cz', 'N',
   '1', '2', NULL, NULL, 'A', 'N', 'T', 'O', 'N', 'O', NULL, '101'),
  ('1003', 'Plasty Morava s.r.o.', '27001122', 'CZ27001122', 'Tovární 44', 'Olomouc', 'CZ', 'Petr Svoboda', '+420 585 444 555', NULL, 'N',
   '3', '1', NULL, NULL, 'N', 'A', 'E', 'O', 'A', 'S', NULL, '102'),
  ('1004', 'Stará kovárna v.o.s.', '18554433', NULL, 'Náměstí 1', 'Jihlava', 'CZ', NULL, NULL, NULL, 'A',
   NULL, '3', 'Z', NULL, 'N', 'A', 'T', NULL, NULL, NULL, 'Firma ukončila činnost.', NULL);

CREATE TABLE ffirmy_bankucty (kod_firmy VARCHAR(20) NOT NULL, poradi INTEGER NOT NULL, bank_ucet VARCHAR(30), bank_kod VARCHAR(4), iban VARCHAR(34),
  nazev VARCHAR(60), bank_pobocka VARCHAR(60), PRIMARY KEY (kod_firmy, poradi));
INSERT INTO ffirmy_bankucty VALUES
  ('1001', 1, '123456789', '0100', 'CZ6501000000000123456789', 'Komerční banka', 'Brno-město'),
  ('1001', 2, NULL, NULL, 'DE89370400440532013000', 'Commerzbank', 'Dresden'),
  ('1002', 1, '2001234567/2010', '2010', NULL, 'Fio banka', 'Zlín');

CREATE TABLE ffirmy_pobocky (kod_firmy VARCHAR(20) NOT NULL, kod_pobocky VARCHAR(10) NOT NULL, nazev_1r VARCHAR(100), ulice VARCHAR(100), mesto VARCHAR(60),
  kontakt VARCHAR(60), telefon_1 VARCHAR(30), telefon_2 VARCHAR(30), e_mail VARCHAR(60), region CHAR(1), vyrazena CHAR(1), PRIMARY KEY (kod_firmy, kod_pobocky));
INSERT INTO ffirmy_pobocky VALUES
  ('1001', 'P1', 'Ocel s.r.o. - sklad Modřice', 'Husova 3', 'Modřice', 'Jana Malá', '+420 547 111 222', NULL, 'sklad@ocel.cz', 'A', 'N'),
  ('1001', 'P2', 'Ocel s.r.o. - prodejna Vyškov', 'Nádražní 8', 'Vyškov', NULL, NULL, NULL, NULL, 'N', 'A');

CREATE TABLE skupiny_firem (skupina VARCHAR(10) PRIMARY KEY, nazev VARCHAR(60));
INSERT INTO skupiny_firem VALUES ('VO', 'Velkoobchod'), ('DOD', 'Dodavatelé'), ('MO', 'Maloobchod');
CREATE TABLE ffirmy_skupiny (kod_firmy VARCHAR(20) NOT NULL, skupina VARCHAR(10) NOT NULL, kod_pobocky VARCHAR(10), PRIMARY KEY (kod_firmy, skupina));
INSERT INTO ffirmy_skupiny VALUES ('1001', 'VO', NULL), ('1001', 'DOD', 'P1'), ('1002', 'MO', NULL);

CREATE TABLE ffirmy_osoby (id_osoby INTEGER PRIMARY KEY, kod_firmy VARCHAR(20) NOT NULL, titul VARCHAR(20), jmeno VARCHAR(40), prijmeni VARCHAR(60),
  funkce VARCHAR(60), ulice VARCHAR(100), mesto VARCHAR(60), stat VARCHAR(3), telefon_1 VARCHAR(30), telefon_2 VARCHAR(30), e_mail VARCHAR(60),
  kod_pobocky VARCHAR(10), poznamka VARCHAR(1000));
INSERT INTO ffirmy_osoby VALUES
  (1, '1001', 'Ing.', 'Karel', 'Dvořák', 'Obchodní ředitel', 'Průmyslová 12', 'Brno', 'CZ', '+420 541 000 112', '+420 602 111 222', 'dvorak@ocel.cz', NULL, 'Rozhoduje o nákupu.'),
  (2, '1001', NULL, 'Jana', 'Malá', 'Vedoucí skladu', 'Husova 3', 'Modřice', 'CZ', '+420 547 111 222', NULL, 'mala@ocel.cz', 'P1', NULL),
  (3, '1002', NULL, 'Marie', 'Horáková', 'Jednatelka', 'Lesní 5', 'Zlín', 'CZ', '+420 577 222 333', NULL, 'horakova@drevozlin.cz', NULL, NULL);

CREATE TABLE ffirmy_kategorie (kod_firmy VARCHAR(20) NOT NULL, kategorie_dod VARCHAR(10) NOT NULL, datum_kateg DATE NOT NULL);
INSERT INTO ffirmy_kategorie VALUES ('1001', 'A', DATE '2023-06-30'), ('1001', 'B', DATE '2021-06-30'), ('1003', 'C', DATE '2022-12-31');

CREATE TABLE cenove_skupiny (cenova_skupina VARCHAR(10) PRIMARY KEY, nazev VARCHAR(60));
INSERT INTO cenove_skupiny VALUES ('PLECH', 'Plechy'), ('PROFIL', 'Profily');
CREATE TABLE ffirmy_dealslevy (kod_firmy VARCHAR(20) NOT NULL, cenova_skupina VARCHAR(10) NOT NULL, typ_skupiny VARCHAR(10), kod_dealera VARCHAR(10),
  od_mnozstvi NUMERIC(18,3), procento NUMERIC(6,2));
INSERT INTO ffirmy_dealslevy VALUES ('1001', 'PLECH', 'V', '1', 0, 5), ('1001', 'PLECH', 'V', '1', 100, 8), ('1001', 'PROFIL', 'M', '1', 0, 3);

-- Offers: status R, P, Z or other (the app colours them); amounts without (cena_celkem) and with VAT (cena_cel_s).
CREATE TABLE nabidky (doklad VARCHAR(20) PRIMARY KEY, kod_firmy VARCHAR(20) NOT NULL, datum_vystaveni DATE, cena_celkem NUMERIC(18,2), cena_cel_s NUMERIC(18,2),
  castka_mena NUMERIC(18,2), kod_meny VARCHAR(3), kontakt VARCHAR(60), status CHAR(1));
INSERT INTO nabidky VALUES
  ('NA240001', '1001', DATE '2024-02-10', 10000, 12100, NULL, NULL, 'Ing. Karel Dvořák', 'R'),
  ('NA240007', '1001', DATE '2024-05-20', 25000, 30250, 1000, 'EUR', 'Jana Malá', 'P'),
  ('NA240009', '1002', DATE '2024-05-22', 4000, 4840, NULL, NULL, 'Marie Horáková', 'Z');

CREATE TABLE vydejky (doklad VARCHAR(20) PRIMARY KEY, kod_firmy VARCHAR(20) NOT NULL, datum DATE, suma_b NUMERIC(18,2), suma_s NUMERIC(18,2));
INSERT INTO vydejky VALUES
  ('VY240011', '1001', DATE '2024-03-01', 8000, 9680),
  ('VY240015', '1001', DATE '2024-04-11', 1500.50, 1815.61),
  ('VY240020', '1002', DATE '2024-04-12', 700, 847);

CREATE TABLE prijemky (doklad VARCHAR(20) PRIMARY KEY, kod_firmy VARCHAR(20) NOT NULL, datum DATE, suma NUMERIC(18,2), suma_mena NUMERIC(18,2), kod_meny VARCHAR(3));
INSERT INTO prijemky VALUES
  ('PR240004', '1001', DATE '2024-01-22', 42000, NULL, NULL),
  ('PR240010', '1001', DATE '2024-03-15', 4800, 200, 'EUR'),
  ('PR240012', '1003', DATE '2024-03-18', 12500, NULL, NULL);
-- ==== Pracovníci a OOPP: pracovníci, role, velikosti, položky OOPP, nároky, výdeje, požadavky, šuplík

-- Workers (typ_zaznamu O osoba, K kancelář, S šuplík); pin and rfid identify a worker at a hand-over; poznamka is the detail's note.
CREATE TABLE pracovnici (osobni_cislo VARCHAR(10) PRIMARY KEY, prijmeni VARCHAR(60) NOT NULL, jmeno VARCHAR(60), zavod VARCHAR(10),
  stredisko VARCHAR(30), oddeleni VARCHAR(30), telefon VARCHAR(30), email VARCHAR(100), ukonceno CHAR(1) DEFAULT 'N' NOT NULL,
  typ_zaznamu CHAR(1) DEFAULT 'O' NOT NULL, pin VARCHAR(10), rfid VARCHAR(20), poznamka VARCHAR(1000));
INSERT INTO pracovnici VALUES
  ('1001', 'Novotný', 'Petr', '01', 'Lisovna', 'Výroba', '+420 601 111 222', 'novotny@example.com', 'N', 'O', '1234', '0012345678', 'Alergie na latex: rukavice jen nitrilové.'),
  ('1002', 'Svobodová', 'Jana', '01', 'Svařovna', 'Výroba', '+420 602 333 444', 'svobodova@example.com', 'N', 'O', '5678', '0087654321', NULL),
  ('1003', 'Dvořák', 'Karel', '02', 'Údržba', 'Technika', NULL, NULL, 'A', 'O', NULL, NULL, NULL),
  ('K001', 'Kancelář mistrů', NULL, '01', 'Lisovna', 'Výroba', '+420 541 000 100', NULL, 'N', 'K', NULL, NULL, NULL),
  ('S001', 'Šuplík Lisovna', NULL, '01', 'Lisovna', 'Výroba', NULL, NULL, 'N', 'S', NULL, NULL, NULL);
INSERT INTO filtry VALUES
  ('ZMATR', 'Aktivní pracovníci', 'UKONCENO = ''N''', 1),
  ('ZMATR', 'Ukončení pracovníci', 'UKONCENO = ''A''', 2);

CREATE TABLE role (kod_role VARCHAR(10) PRIMARY KEY, popis_role VARCHAR(100));
INSERT INTO role VALUES ('LIS', 'Lisař'), ('SVAR', 'Svářeč'), ('UDR', 'Údržbář');
CREATE TABLE pracovnici_role (osobni_cislo VARCHAR(10) NOT NULL, kod_role VARCHAR(10) NOT NULL, PRIMARY KEY (osobni_cislo, kod_role));
INSERT INTO pracovnici_role VALUES ('1001', 'LIS'), ('1001', 'UDR'), ('1002', 'SVAR'), ('1003', 'UDR');

-- Size types (seznam_velikosti: the allowed sizes) and each worker's size.
CREATE TABLE oopp_velikosti_typy (kod VARCHAR(10) PRIMARY KEY, popis VARCHAR(60), seznam_velikosti VARCHAR(200));
INSERT INTO oopp_velikosti_typy VALUES ('OBUV', 'Velikost obuvi', '38,39,40,41,42,43,44,45'), ('ODEVY', 'Konfekční velikost', 'S,M,L,XL,XXL'),
  ('RUKAVICE', 'Velikost rukavic', '8,9,10,11');
CREATE TABLE pracovnici_velikosti (osobni_cislo VARCHAR(10) NOT NULL, kod VARCHAR(10) NOT NULL, velikost VARCHAR(10), PRIMARY KEY (osobni_cislo, kod));
INSERT INTO pracovnici_velikosti VALUES ('1001', 'OBUV', '43'), ('1001', 'ODEVY', 'L'), ('1002', 'OBUV', '38'), ('1002', 'RUKAVICE', '8');

-- OOPP and overhead material (rezijni_material A); typ_naroku J jednorázový, O opakovaný, P dle potřeby; zivotnost in months.
CREATE TABLE oopp_polozky (polozka VARCHAR(20) PRIMARY KEY, nazev VARCHAR(100) NOT NULL, specifikace VARCHAR(100), skupina VARCHAR(30), mj VARCHAR(10),
  typ_naroku CHAR(1), typ_velikosti VARCHAR(10), rezijni_material CHAR(1) DEFAULT 'N', zapujceni CHAR(1) DEFAULT 'N', cena_skut NUMERIC(18,2), zivotnost INTEGER);
INSERT INTO oopp_polozky VALUES
  ('OB-001', 'Pracovní obuv S3', 'kotníková', 'Obuv', 'pár', 'O', 'OBUV', 'N', 'N', 890, 12),
  ('RK-002', 'Rukavice kožené', 'zimní', 'Rukavice', 'pár', 'O', 'RUKAVICE', 'N', 'N', 65, 1),
  ('BU-003', 'Bunda zimní', 'reflexní', 'Oděvy', 'ks', 'J', 'ODEVY', 'N', 'A', 1450, 24),
  ('BR-004', 'Brýle ochranné', 'čiré', 'Ochrana očí', 'ks', 'P', NULL, 'N', 'N', 120, 0),
  ('MY-005', 'Mýdlo dílenské', 'pasta 500 g', 'Hygiena', 'ks', 'P', NULL, 'A', 'N', 35, 0);

-- What a role is entitled to (výběr dle zařazení).
CREATE TABLE oopp_naroky (kod_role VARCHAR(10) NOT NULL, polozka VARCHAR(20) NOT NULL, pocet INTEGER, cena_limit NUMERIC(18,2), PRIMARY KEY (kod_role, polozka));
INSERT INTO oopp_naroky VALUES ('LIS', 'OB-001', 1, 1000), ('LIS', 'RK-002', 4, 80), ('UDR', 'BU-003', 1, 1500), ('SVAR', 'BR-004', 2, 150);

-- Issued items; potvrzeno N until the worker confirms the hand-over with PIN or RFID.
CREATE SEQUENCE oopp_doklady START WITH 3;
CREATE TABLE oopp_pohyby (doklad VARCHAR(20) NOT NULL, poradi INTEGER NOT NULL, osobni_cislo VARCHAR(10) NOT NULL, agenda VARCHAR(5), polozka VARCHAR(20),
  nazev VARCHAR(100), typ_naroku CHAR(1), typ_velikosti VARCHAR(10), velikost VARCHAR(10), datum_expirace DATE, zapujceni CHAR(1), rezijni_material CHAR(1),
  datum DATE, pocet NUMERIC(18,2), mj VARCHAR(10), potvrzeno CHAR(1) DEFAULT 'N' NOT NULL, zivotnost INTEGER, cena_limit NUMERIC(18,2), cena_skut NUMERIC(18,2),
  id_pozadavku INTEGER, PRIMARY KEY (doklad, poradi));
INSERT INTO oopp_pohyby VALUES
  ('VY000001', 1, '1001', 'O', 'OB-001', 'Pracovní obuv S3', 'O', 'OBUV', '43', DATEADD('MONTH', -1, CURRENT_DATE), 'N', 'N', DATEADD('MONTH', -13, CURRENT_DATE), 1, 'pár', 'A', 12, 1000, 890, NULL),
  ('VY000001', 2, '1001', 'O', 'MY-005', 'Mýdlo dílenské', 'P', NULL, NULL, NULL, 'N', 'A', DATEADD('MONTH', -13, CURRENT_DATE), 2, 'ks', 'A', NULL, NULL, 35, NULL),
  ('VY000002', 1, '1001', 'O', 'BU-003', 'Bunda zimní', 'J', 'ODEVY', 'L', DATEADD('MONTH', 23, CURRENT_DATE), 'A', 'N', DATEADD('MONTH', -1, CURRENT_DATE), 1, 'ks', 'N', 24, 1500, 1450, NULL),
  ('VY000002', 2, '1002', 'O', 'RK-002', 'Rukavice kožené', 'O', 'RUKAVICE', '8', CURRENT_DATE, 'N', 'N', DATEADD('MONTH', -1, CURRENT_DATE), 2, 'pár', 'A', 1, 80, 65, NULL);

-- Requests; stav C čeká na schválení, S schváleno, Z zamítnuto, P připraveno k převzetí, T částečně vydáno, V vydáno.
CREATE TABLE oopp_pozadavky (id_pozadavku INTEGER PRIMARY KEY, osobni_cislo VARCHAR(10) NOT NULL, agenda VARCHAR(5), polozka VARCHAR(20) NOT NULL,
  pocet INTEGER NOT NULL, pocet_vydano INTEGER DEFAULT 0 NOT NULL, stav CHAR(1) DEFAULT 'C' NOT NULL);
INSERT INTO oopp_pozadavky VALUES
  (1, '1001', 'O', 'RK-002', 2, 0, 'C'), (2, '1002', 'O', 'OB-001', 1, 0, 'S'), (3, '1001', 'O', 'BR-004', 1, 0, 'S'),
  (4, '1002', 'O', 'BU-003', 1, 1, 'V'), (5, 'K001', 'O', 'MY-005', 10, 4, 'T');

-- The OOPP drawer: items waiting to be handed out, for anyone or for one recipient (prijemce).
CREATE TABLE oopp_suplik (id INTEGER PRIMARY KEY, polozka VARCHAR(20) NOT NULL, pocet INTEGER NOT NULL, prijemce VARCHAR(10));
INSERT INTO oopp_suplik VALUES (1, 'RK-002', 10, NULL), (2, 'OB-001', 1, '1002'), (3, 'MY-005', 24, NULL);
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
-- ==== CRM: příležitosti (kategorie, položky, deník, náklady, výnosy, faktury), realizace prodejů (prodejky); číselníky FFIRMY.stat, SPOLOZKY.skupina, CTYPDPRIL.kod_urceni

-- Companies (in the address book's table) and items as the codebooks of /EMS/list/obecny read them (FFIRMY.stat, SPOLOZKY.skupina).
INSERT INTO ffirmy (kod_firmy, nazev_1r, ulice, mesto, stat, vyrazena) VALUES
  ('F001', 'Strojírny Morava a.s.', 'Křenová 12', 'Brno', 'CZ', 'N'),
  ('F002', 'Kovo Zlín s.r.o.', 'Třída Tomáše Bati 5', 'Zlín', 'CZ', 'N'),
  ('F003', 'Tatra Trade s.r.o.', 'Hlavná 8', 'Bratislava', 'SK', 'N');

CREATE TABLE spolozky (cmat VARCHAR(20) PRIMARY KEY, nazev VARCHAR(100), specifikace VARCHAR(200), mj VARCHAR(10), skupina VARCHAR(10));
INSERT INTO spolozky VALUES
  ('LOZ-6204', 'Ložisko 6204', 'kuličkové 20x47x14', 'ks', 'LOZ'),
  ('HRI-40', 'Hřídel 40 mm', 'broušená, délka 500 mm', 'ks', 'HRI'),
  ('TES-50', 'Těsnění 50x2', 'NBR', 'ks', 'TES'),
  ('MONT', 'Montáž', '', 'hod', 'SLU');

-- Diary entry types; kod_urceni groups them (T telefon, E e-mail, J jednání, P poznámka, V vyjádření, Z změna, O jiné).
CREATE TABLE ctypdpril (kod VARCHAR(10) PRIMARY KEY, popis VARCHAR(60) NOT NULL, kod_urceni CHAR(1) NOT NULL);
INSERT INTO ctypdpril VALUES
  ('TEL_P', 'Telefonát příchozí', 'T'), ('TEL_O', 'Telefonát odchozí', 'T'), ('EMAIL', 'E-mail', 'E'),
  ('SCHUZ', 'Schůzka u zákazníka', 'J'), ('POZN', 'Poznámka', 'P');

INSERT INTO filtry VALUES
  ('CPRILT', 'Otevřené', 'p.status IN (''N'', ''R'', ''T'', ''V'')', 1),
  ('CPRILT', 'Získané', 'p.status = ''S''', 2),
  ('CPRILT', 'Prohrané', 'p.status = ''P''', 3);

-- Opportunities; status N/R/T/V/S/P/..., kod_barvy 1-7.
CREATE TABLE crm_prilezitosti (sys_klic INTEGER PRIMARY KEY, doklad VARCHAR(20) NOT NULL, nazev VARCHAR(100), kod_firmy VARCHAR(20),
  osoba VARCHAR(60), telefon VARCHAR(30), e_mail VARCHAR(60), datum_zadani DATE, datum_ukonceni DATE, suma_zakl NUMERIC(18,2),
  oceneni_mena VARCHAR(3), status CHAR(1), kod_barvy VARCHAR(2), poznamka VARCHAR(1000));
INSERT INTO crm_prilezitosti VALUES
  (1, 'PR25001', 'Dodávka ložisek pro lisovnu', 'F001', 'Ing. Petr Malý', '+420 541 111 222', 'maly@strojirny-morava.cz',
   DATE '2025-01-10', DATE '2025-06-30', 185000, 'CZK', 'R', '2', 'Zákazník chce rámcovou smlouvu na celý rok.'),
  (2, 'PR25002', 'Hřídele pro dopravník', 'F002', 'Jana Horáková', '+420 577 333 444', 'horakova@kovozlin.cz',
   DATE '2025-02-03', DATE '2025-04-30', 64000, 'CZK', 'S', '3', NULL),
  (3, 'PR25003', 'Servis a těsnění', 'F003', 'Marek Kováč', '+421 2 5555 6666', 'kovac@tatratrade.sk',
   DATE '2025-03-12', NULL, 12500, 'EUR', 'P', '5', NULL);

CREATE TABLE crm_kategorie (sys_klic INTEGER PRIMARY KEY, prilezitost INTEGER NOT NULL, kod_kategorie VARCHAR(10), popis VARCHAR(100));
INSERT INTO crm_kategorie VALUES (1, 1, 'STROJ', 'Strojírenství'), (2, 1, 'VELK', 'Velký zákazník'), (3, 2, 'STROJ', 'Strojírenství');

-- Items of an opportunity; cena_mena is the line's price in kod_meny.
CREATE TABLE crm_polozky (sys_klic INTEGER PRIMARY KEY, prilezitost INTEGER NOT NULL, poradi INTEGER, cmat VARCHAR(20),
  mnozstvi NUMERIC(18,3), cena_mena NUMERIC(18,2), kod_meny VARCHAR(3), datum_dodani DATE);
INSERT INTO crm_polozky VALUES
  (1, 1, 1, 'LOZ-6204', 200, 85000, 'CZK', DATE '2025-03-31'),
  (2, 1, 2, 'HRI-40', 50, 100000, 'CZK', DATE '2025-05-31'),
  (3, 2, 1, 'HRI-40', 32, 64000, 'CZK', DATE '2025-04-15');

-- Diary; kod is a ctypdpril type, popis plain or RTF text; /EMS/crm/prilezitosti ulozit=1 adds rows.
CREATE TABLE crm_denik (sys_klic INTEGER GENERATED BY DEFAULT AS IDENTITY (START WITH 100) PRIMARY KEY, prilezitost INTEGER NOT NULL,
  kod VARCHAR(10) NOT NULL, predmet VARCHAR(100), popis VARCHAR(4000), okamzik TIMESTAMP, uzivatel VARCHAR(30));
INSERT INTO crm_denik (sys_klic, prilezitost, kod, predmet, popis, okamzik, uzivatel) VALUES
  (1, 1, 'TEL_P', 'Poptávka ložisek', '{\rtf1\ansi\ansicpg1250\deff0{\fonttbl{\f0\fnil Arial;}}\pard\f0\fs20 Z\''e1kazn\''edk popt\''e1v\''e1 200 kus\''f9 lo\''9eisek.\par}',
   TIMESTAMP '2025-01-10 09:15:00', 'svoboda'),
  (2, 1, 'SCHUZ', 'Schůzka v lisovně', 'Prohlídka provozu, dohodnuty termíny dodávek.', TIMESTAMP '2025-01-20 13:00:00', 'novak'),
  (3, 2, 'EMAIL', '', 'Potvrzení objednávky hřídelí.', TIMESTAMP '2025-02-05 08:30:00', 'novak');

-- Accounting of an opportunity's document (zakazka): druh N náklady, V výnosy.
CREATE TABLE crm_ucetni (doklad VARCHAR(20) NOT NULL, radek INTEGER NOT NULL, zakazka VARCHAR(20), kod_firmy VARCHAR(20), druh CHAR(1) NOT NULL,
  text VARCHAR(100), ucet_md VARCHAR(10), ucet_dal VARCHAR(10), typ_castky VARCHAR(5), castka NUMERIC(18,2), zaklad_dph NUMERIC(18,2), datum_ucetni DATE);
INSERT INTO crm_ucetni VALUES
  ('FP250012', 1, 'PR25001', 'F001', 'N', 'Nákup ložisek 6204', '504000', '321000', 'Z', 52000, 52000, DATE '2025-02-14'),
  ('ID250031', 1, 'PR25001', 'F001', 'N', 'Doprava k zákazníkovi', '518000', '321000', 'Z', 3500, 3500, DATE '2025-03-01'),
  ('FV250007', 1, 'PR25001', 'F001', 'V', 'Prodej ložisek 6204', '311000', '604000', 'Z', 85000, 85000, DATE '2025-03-31'),
  ('FV250015', 1, 'PR25002', 'F002', 'V', 'Prodej hřídelí', '311000', '604000', 'Z', 64000, 64000, DATE '2025-04-15');

-- Issued invoice lines of an opportunity's document (zakazka).
CREATE TABLE crm_faktury (doklad VARCHAR(20) NOT NULL, radek INTEGER NOT NULL, zakazka VARCHAR(20), kod_firmy VARCHAR(20), datum DATE,
  cmat VARCHAR(20), cenacel_rab_b NUMERIC(18,2));
INSERT INTO crm_faktury VALUES
  ('FV250007', 1, 'PR25001', 'F001', DATE '2025-03-31', 'LOZ-6204', 85000),
  ('FV250015', 1, 'PR25002', 'F002', DATE '2025-04-15', 'HRI-40', 64000);

INSERT INTO dokumenty VALUES
  (1001, 'PRILEZIT', 'PR25001', 'Cenová nabídka', 'Nabídka ložisek k poptávce', TIMESTAMP '2025-01-12 10:00:00', 'txt', 'prilezitosti/nabidka_PR25001.txt',
   X'4e616269646b61206c6f7a6973656b2036323034206b20706f707461766365205052323530303120286e61687261646e692073657276657220454d53290a');

-- Sales documents (prodejky) and their lines; cenamj_b is in kod_meny, kurz converts it to CZK.
-- Dated in January of the current year and in the previous one, so the screen's default period holds sales.
CREATE TABLE crm_prodejky (doklad VARCHAR(20) PRIMARY KEY, kod_firmy VARCHAR(20) NOT NULL, datum DATE NOT NULL, zpusob_platby VARCHAR(30),
  prijemce VARCHAR(100), doklad_ucetni VARCHAR(20), popis VARCHAR(200), kod_meny VARCHAR(3), kurz NUMERIC(10,4));
INSERT INTO crm_prodejky VALUES
  ('PK001', 'F001', CAST(YEAR(CURRENT_DATE) || '-01-15' AS DATE), 'Převodem', 'Sklad Brno', 'UD001', '', 'CZK', 1),
  ('PK002', 'F002', CAST(YEAR(CURRENT_DATE) || '-01-20' AS DATE), 'Hotově', '', 'UD002', '', 'CZK', 1),
  ('PK003', 'F003', CAST(YEAR(CURRENT_DATE) || '-01-25' AS DATE), 'Převodem', 'Tatra Trade Bratislava', 'UD003', 'Export', 'EUR', 25),
  ('PK004', 'F001', CAST((YEAR(CURRENT_DATE) - 1) || '-06-10' AS DATE), 'Převodem', '', 'UD004', '', 'CZK', 1);

CREATE TABLE crm_prodejky_radky (doklad VARCHAR(20) NOT NULL, radek INTEGER NOT NULL, cmat VARCHAR(20), sklad VARCHAR(10), mnozstvi NUMERIC(18,3),
  cenamj_b NUMERIC(18,4), rabat_proc NUMERIC(5,2), sazba_dph NUMERIC(5,2), datum_p DATE, PRIMARY KEY (doklad, radek));
INSERT INTO crm_prodejky_radky SELECT 'PK001', 1, 'LOZ-6204', 'SK01', 100, 420, 0, 21, datum FROM crm_prodejky WHERE doklad = 'PK001';
INSERT INTO crm_prodejky_radky SELECT 'PK001', 2, 'MONT', 'SK01', 4, 650, 10, 21, datum FROM crm_prodejky WHERE doklad = 'PK001';
INSERT INTO crm_prodejky_radky SELECT 'PK002', 1, 'HRI-40', 'SK01', 10, 2000, 5, 21, datum FROM crm_prodejky WHERE doklad = 'PK002';
INSERT INTO crm_prodejky_radky SELECT 'PK003', 1, 'TES-50', 'SK02', 500, 12.5, 0, 0, datum FROM crm_prodejky WHERE doklad = 'PK003';
INSERT INTO crm_prodejky_radky SELECT 'PK004', 1, 'LOZ-6204', 'SK01', 50, 410, 0, 21, datum FROM crm_prodejky WHERE doklad = 'PK004';

-- Line totals: rab_b in the document's currency after discount, zakl_b/zakl_s in CZK without/with VAT, cena_mena in currency with VAT.
CREATE VIEW crm_prodejky_radky_v AS SELECT r.*,
  CAST(r.mnozstvi * r.cenamj_b * (100 - r.rabat_proc) / 100 AS NUMERIC(18,2)) AS cenacel_rab_b,
  CAST(r.mnozstvi * r.cenamj_b * (100 - r.rabat_proc) / 100 * h.kurz AS NUMERIC(18,2)) AS cenacel_zakl_b,
  CAST(r.mnozstvi * r.cenamj_b * (100 - r.rabat_proc) / 100 * h.kurz * (100 + r.sazba_dph) / 100 AS NUMERIC(18,2)) AS cenacel_zakl_s,
  CAST(r.mnozstvi * r.cenamj_b * (100 - r.rabat_proc) / 100 * (100 + r.sazba_dph) / 100 AS NUMERIC(18,2)) AS cena_mena
  FROM crm_prodejky_radky r JOIN crm_prodejky h ON h.doklad = r.doklad;
-- ==== Manažer: účty a účetní deník, náklady a výnosy (UDENIK_VYHODNOCENI), faktury, filtr a číselník objednávek došlých (SOBJDT), kurzovní lístek

CREATE TABLE skupiny_uctu (skupina_id VARCHAR(2) PRIMARY KEY, skupina_popis VARCHAR(60) NOT NULL);
INSERT INTO skupiny_uctu VALUES ('10', 'Bankovní účty'), ('20', 'Pokladny'), ('30', 'Peníze na cestě'), ('40', 'Pohledávky'), ('50', 'Závazky');

-- Accounts; those with a group are the running results (/EMS/manazer/prubeznevysledky), 5xx costs and 6xx revenues.
CREATE TABLE ucty (ucet VARCHAR(10) PRIMARY KEY, nazev VARCHAR(100) NOT NULL, skupina_id VARCHAR(2), kod_meny VARCHAR(3));
INSERT INTO ucty VALUES
  ('221100', 'Komerční banka', '10', 'CZK'), ('221200', 'Komerční banka EUR', '10', 'EUR'),
  ('211100', 'Pokladna Brno', '20', 'CZK'), ('261000', 'Peníze na cestě', '30', 'CZK'),
  ('311000', 'Odběratelé', '40', 'CZK'), ('321000', 'Dodavatelé', '50', 'CZK'),
  ('501000', 'Spotřeba materiálu', NULL, 'CZK'), ('602000', 'Tržby z prodeje služeb', NULL, 'CZK');

CREATE TABLE strediska (stredisko VARCHAR(10) PRIMARY KEY, nazev VARCHAR(100));
INSERT INTO strediska VALUES ('100', 'Výroba'), ('200', 'Obchod');

-- Accounting journal: balances are SUM(md) and SUM(dal) per account, the _mena columns in the account's currency.
CREATE TABLE udenik (id INTEGER PRIMARY KEY, datum DATE NOT NULL, ucet VARCHAR(10) NOT NULL, md NUMERIC(18,2) DEFAULT 0 NOT NULL, dal NUMERIC(18,2) DEFAULT 0 NOT NULL,
  md_mena NUMERIC(18,2) DEFAULT 0 NOT NULL, dal_mena NUMERIC(18,2) DEFAULT 0 NOT NULL, zavod VARCHAR(10), stredisko VARCHAR(10), doklad VARCHAR(20));
INSERT INTO udenik VALUES
  (1, DATE '2024-01-02', '221100', 500000, 0, 0, 0, '01', '100', 'BV24001'),
  (2, DATE '2024-02-28', '221100', 0, 180000, 0, 0, '01', '100', 'BV24002'),
  (3, DATE '2024-01-15', '221200', 50000, 0, 2000, 0, '01', '200', 'BV24003'),
  (4, DATE '2024-01-10', '211100', 20000, 5000, 0, 0, '01', '100', 'PD24001'),
  (5, DATE '2024-03-29', '261000', 0, 8000, 0, 0, '01', '100', 'ID24001'),
  (6, DATE '2024-03-31', '311000', 375100, 141000, 0, 0, '01', '200', 'ID24002'),
  (7, DATE '2024-03-31', '321000', 84700, 242000, 0, 0, '01', '100', 'ID24003'),
  (11, DATE '2024-01-31', '501000', 40000, 0, 0, 0, '01', '100', 'ID24011'),
  (12, DATE '2024-01-31', '602000', 0, 65000, 0, 0, '01', '100', 'ID24012'),
  (13, DATE '2024-01-31', '501000', 20000, 0, 0, 0, '02', '200', 'ID24013'),
  (14, DATE '2024-01-31', '602000', 0, 30000, 0, 0, '02', '200', 'ID24014'),
  (15, DATE '2024-02-29', '501000', 50000, 0, 0, 0, '01', '100', 'ID24015'),
  (16, DATE '2024-02-29', '602000', 5000, 75000, 0, 0, '01', '100', 'ID24016'),
  (17, DATE '2024-03-29', '501000', 30000, 0, 0, 0, '01', '100', 'ID24017'),
  (18, DATE '2024-03-29', '602000', 0, 20000, 0, 0, '01', '100', 'ID24018'),
  (19, DATE '2024-03-29', '501000', 10000, 0, 0, 0, '02', '200', 'ID24019');

-- Costs (5xx, MD - DAL) and revenues (6xx, DAL - MD) by plant and cost centre (/EMS/manazer/nakladyvynosymesicne, codebooks ZAVOD and STREDISKO).
CREATE VIEW UDENIK_VYHODNOCENI AS SELECT datum, zavod, stredisko, ucet,
  CASE WHEN ucet LIKE '5%' THEN md - dal ELSE 0 END AS naklady, CASE WHEN ucet LIKE '6%' THEN dal - md ELSE 0 END AS vynosy
  FROM udenik WHERE ucet LIKE '5%' OR ucet LIKE '6%';
INSERT INTO ciselniky VALUES
  ('UDENIK_VYHODNOCENI', 'ZAVOD', '(SELECT z.nazev FROM uzavod z WHERE z.zavod = UDENIK_VYHODNOCENI.zavod)'),
  ('UDENIK_VYHODNOCENI', 'STREDISKO', '(SELECT s.nazev FROM strediska s WHERE s.stredisko = UDENIK_VYHODNOCENI.stredisko)');

-- Invoices: druh V issued (receivables, group 40, account 311000), P received (payables, group 50, 321000);
-- typfak F invoice, Z advance invoice; debt = suma_s - uhrazeno. Due dates of unpaid ones are relative to today.
CREATE TABLE faktury (doklad VARCHAR(20) PRIMARY KEY, druh CHAR(1) NOT NULL, typfak CHAR(1) DEFAULT 'F' NOT NULL, ucet VARCHAR(10) NOT NULL,
  kod_firmy VARCHAR(10), nazev_1r VARCHAR(100), ulice VARCHAR(100), mesto VARCHAR(60), stat VARCHAR(3), var_symb VARCHAR(20),
  datum_vystaveni DATE NOT NULL, datum_splatnosti DATE, suma_b NUMERIC(18,2) NOT NULL, suma_s NUMERIC(18,2) NOT NULL, uhrazeno NUMERIC(18,2) DEFAULT 0 NOT NULL,
  zpusob_platby VARCHAR(30), popis VARCHAR(200), stredisko VARCHAR(10));
INSERT INTO faktury VALUES
  ('F24001', 'V', 'F', '311000', '1001', 'Strojírny Brno a.s.', 'Křenová 12', 'Brno', 'CZ', '24001', DATE '2024-01-15', DATE '2024-01-29', 100000, 121000, 121000, 'Převodem', 'Čerpadla a ventily', '100'),
  ('F24002', 'V', 'F', '311000', '1002', 'Kovo Zlín s.r.o.', 'Tř. Tomáše Bati 20', 'Zlín', 'CZ', '24002', DATE '2024-01-20', DATEADD('DAY', -45, CURRENT_DATE), 50000, 60500, 0, 'Převodem', 'Čerpadla a filtry', '100'),
  ('F24003', 'V', 'F', '311000', '1003', 'Hager GmbH', 'Hauptstraße 5', 'Dresden', 'DE', '24003', DATE '2024-02-05', DATEADD('DAY', -10, CURRENT_DATE), 80000, 96800, 0, 'Převodem', 'Ventily a čerpadla', '200'),
  ('F24004', 'V', 'F', '311000', '1001', 'Strojírny Brno a.s.', 'Křenová 12', 'Brno', 'CZ', '24004', DATE '2024-02-20', DATEADD('DAY', -200, CURRENT_DATE), 40000, 48400, 20000, 'Převodem', 'Filtry', '100'),
  ('F24005', 'V', 'F', '311000', '1004', 'Slovakia Trade s.r.o.', 'Hlavná 8', 'Bratislava', 'SK', '24005', DATE '2024-03-10', DATEADD('DAY', 10, CURRENT_DATE), 30000, 36300, 0, 'Převodem', 'Čerpadla', '200'),
  ('Z24001', 'V', 'Z', '311000', '1002', 'Kovo Zlín s.r.o.', 'Tř. Tomáše Bati 20', 'Zlín', 'CZ', '24901', DATE '2024-03-15', DATEADD('DAY', -95, CURRENT_DATE), 10000, 12100, 0, 'Hotově', 'Záloha na filtry', '100'),
  ('P24001', 'P', 'F', '321000', '2001', 'Ocel s.r.o.', 'Vídeňská 40', 'Brno', 'CZ', '8801', DATE '2024-01-10', DATE '2024-01-24', 70000, 84700, 84700, 'Převodem', 'Plech 2 mm', '100'),
  ('P24002', 'P', 'F', '321000', '2002', 'Hutní materiál a.s.', 'Ostravská 3', 'Ostrava', 'CZ', '8802', DATE '2024-02-12', DATEADD('DAY', -20, CURRENT_DATE), 45000, 54450, 0, 'Převodem', 'Profily', '100'),
  ('P24003', 'P', 'F', '321000', '2003', 'Wien Metall GmbH', 'Ring 1', 'Wien', 'AT', '8803', DATE '2024-03-01', DATEADD('DAY', -70, CURRENT_DATE), 25000, 30250, 0, 'Převodem', 'Trubky', '100'),
  ('P24004', 'P', 'F', '321000', '2001', 'Ocel s.r.o.', 'Vídeňská 40', 'Brno', 'CZ', '8804', DATE '2024-03-20', DATEADD('DAY', 5, CURRENT_DATE), 15000, 18150, 0, 'Převodem', 'Plech 3 mm', '100'),
  ('P23101', 'P', 'F', '321000', '2004', 'Plasty Otrokovice s.r.o.', 'Hlavní 1', 'Otrokovice', 'CZ', '7701', DATE '2023-10-05', DATEADD('DAY', -150, CURRENT_DATE), 20000, 24200, 0, 'Převodem', 'Víčka', '100'),
  ('P23102', 'P', 'F', '321000', '2005', 'Gumárny Zubří a.s.', 'Hlavní 2', 'Zubří', 'CZ', '7702', DATE '2023-10-20', DATEADD('DAY', -120, CURRENT_DATE), 12000, 14520, 0, 'Převodem', 'Těsnění', '100'),
  ('P23103', 'P', 'F', '321000', '2006', 'Barvy Laky Praha s.r.o.', 'Hlavní 3', 'Praha', 'CZ', '7703', DATE '2023-11-10', DATEADD('DAY', -100, CURRENT_DATE), 8000, 9680, 0, 'Převodem', 'Barvy', '100'),
  ('P23104', 'P', 'F', '321000', '2007', 'Šrouby Kolín s.r.o.', 'Hlavní 4', 'Kolín', 'CZ', '7704', DATE '2023-12-01', DATEADD('DAY', -300, CURRENT_DATE), 5000, 6050, 0, 'Převodem', 'Šrouby', '100');

-- Invoice lines: the top items (/EMS/manazer/toppolozky) are the sums of the issued invoices' lines.
CREATE TABLE faktury_polozky (doklad VARCHAR(20) NOT NULL, radek INTEGER NOT NULL, cmat VARCHAR(20) NOT NULL, mnozstvi NUMERIC(18,3) NOT NULL, cenacel_rab_b NUMERIC(18,2) NOT NULL, PRIMARY KEY (doklad, radek));
INSERT INTO faktury_polozky VALUES
  ('F24001', 1, 'VYR-100', 10, 60000), ('F24001', 2, 'VYR-200', 20, 40000),
  ('F24002', 1, 'VYR-100', 5, 30000), ('F24002', 2, 'VYR-300', 40, 20000),
  ('F24003', 1, 'VYR-200', 16, 32000), ('F24003', 2, 'VYR-100', 8, 48000),
  ('F24004', 1, 'VYR-300', 80, 40000),
  ('F24005', 1, 'VYR-100', 5, 30000);

-- Named filters of the account detail: UDENH receivables, UDENZ payables (columns of faktury).
INSERT INTO filtry VALUES
  ('UDENH', 'Po splatnosti', 'datum_splatnosti < CURRENT_DATE', 1), ('UDENH', 'Zálohové faktury', 'typfak = ''Z''', 2),
  ('UDENZ', 'Po splatnosti', 'datum_splatnosti < CURRENT_DATE', 1),
  ('SOBJDT', 'Se zahraniční měnou', 'castka_mena IS NOT NULL', 1);

-- Received orders (SOBJDT, with its filter above and codebook below): a view over the orders and their lines in section Objednávky.
INSERT INTO ciselniky VALUES ('SOBJDT', 'KOD_FIRMY', 'nazev_1r');

-- Exchange rates (/EMS/manazer/kurzovnilistek): the newest rate of each currency valid today; current when valid from today.
CREATE TABLE meny (kod_meny VARCHAR(3) PRIMARY KEY, nazev_meny VARCHAR(50) NOT NULL);
INSERT INTO meny VALUES ('EUR', 'Euro'), ('GBP', 'Britská libra'), ('HUF', 'Maďarský forint'), ('USD', 'Americký dolar');
CREATE TABLE kurzy (kod_meny VARCHAR(3) NOT NULL, datum_platnosti_od DATE NOT NULL, mnozstvi_kurz INTEGER DEFAULT 1 NOT NULL, kurz NUMERIC(18,4) NOT NULL, PRIMARY KEY (kod_meny, datum_platnosti_od));
INSERT INTO kurzy VALUES
  ('EUR', DATEADD('DAY', -1, CURRENT_DATE), 1, 25.10), ('EUR', CURRENT_DATE, 1, 25.20), ('EUR', DATEADD('DAY', 1, CURRENT_DATE), 1, 25.35),
  ('USD', CURRENT_DATE, 1, 23.05), ('GBP', DATEADD('DAY', -7, CURRENT_DATE), 1, 29.40), ('HUF', CURRENT_DATE, 100, 6.35);
-- ==== Objednávky: došlé a vydané objednávky, jejich položky, podpis vydaných objednávek

-- Received orders, every screen's (SOBJDT below): status O open, U closed, V covered, C partly covered, N new;
-- kurz converts the order's currency to CZK.
CREATE TABLE obj_dosle (doklad VARCHAR(20) PRIMARY KEY, kod_rady VARCHAR(5) NOT NULL, datum DATE, kod_firmy VARCHAR(20), nazev_1r VARCHAR(100), stat VARCHAR(3),
  objednav_externi VARCHAR(40), popis VARCHAR(200), status CHAR(1), kod_meny VARCHAR(3), kurz NUMERIC(10,4), zakazka VARCHAR(20),
  odpoved_status CHAR(1), odpoved_datum DATE, odpoved_text VARCHAR(1000), uvodni_text VARCHAR(2000), zaver_text VARCHAR(2000), poznamka VARCHAR(2000));
INSERT INTO obj_dosle VALUES
  ('OD23010', 'OD', DATE '2023-11-20', '1001', 'Strojírny Brno a.s.', 'CZ', 'PO-4390', 'Filtry F 300', 'U', 'Kč', 1, NULL, 'A', DATE '2023-11-21', 'Potvrzeno.', NULL, NULL, NULL),
  ('OD24001', 'OD', DATE '2024-01-08', '1001', 'Strojírny Brno a.s.', 'CZ', 'PO-4471', 'Čerpadla ČP 100', 'O', 'Kč', 1, NULL, 'N', NULL, NULL, NULL, NULL, NULL),
  ('OD24002', 'OD', DATE '2024-01-22', '1002', 'Kovo Zlín s.r.o.', 'CZ', 'KZ-2024-12', 'Filtry a ventily', 'O', 'Kč', 1, 'Z24-0117',
   'A', DATE '2024-01-23', 'Potvrzujeme dodání do konce února.', '{\rtf1\ansi Dobrý den,\par objednáváme u Vás filtry a ventily.\par}',
   '{\rtf1\ansi S pozdravem\par Kovo Zlín}', 'Dodat na rampu 2.'),
  ('OE24003', 'OE', DATE '2024-02-14', '1003', 'Hager GmbH', 'DE', 'HG-5531', 'Ventily V 200', 'O', 'EUR', 25, NULL, 'N', NULL, NULL, NULL, NULL, NULL),
  ('OD24004', 'OD', DATE '2024-02-26', '1001', 'Strojírny Brno a.s.', 'CZ', 'PO-4502', 'Filtry F 300', 'V', 'Kč', 1, NULL, 'A', DATE '2024-02-27', 'Potvrzeno.', NULL, NULL, NULL),
  ('OD24005', 'OD', DATE '2024-03-05', '1004', 'Slovakia Trade s.r.o.', 'SK', NULL, 'Čerpadla ČP 100', 'O', 'Kč', 1, NULL, 'N', NULL, NULL, NULL, NULL, NULL),
  ('OE24006', 'OE', DATE '2024-03-18', '1003', 'Hager GmbH', 'DE', 'HG-5590', 'Čerpadla ČP 100', 'O', 'EUR', 25, NULL, 'N', NULL, NULL, NULL, NULL, NULL);

CREATE TABLE obj_dosle_pol (doklad VARCHAR(20) NOT NULL, poradi INTEGER NOT NULL, cmat VARCHAR(20), nazev VARCHAR(100), specifikace VARCHAR(200),
  sklad VARCHAR(10), mnozstvi NUMERIC(12,3), mnozstvi_vykryte NUMERIC(12,3), mj VARCHAR(5), cenamj_b NUMERIC(12,2), sazba_dph NUMERIC(5,2),
  datum_dodani DATE, PRIMARY KEY (doklad, poradi));
INSERT INTO obj_dosle_pol VALUES
  ('OD23010', 1, 'F-300', 'Filtr F 300', NULL, 'S02', 100, 100, 'ks', 200, 21, DATE '2023-12-15'),
  ('OD24001', 1, 'VYR-100', 'Čerpadlo ČP 100', 'Odstředivé čerpadlo 1,5 kW', 'S02', 8, 0, 'ks', 15000, 21, DATE '2024-02-15'),
  ('OD24002', 1, 'F-300', 'Filtr F 300', NULL, 'S02', 150, 150, 'ks', 200, 21, DATE '2024-03-01'),
  ('OD24002', 2, 'V-200', 'Ventil V 200', NULL, 'S02', 20, 0, 'ks', 1500, 21, DATE '2024-03-01'),
  ('OE24003', 1, 'V-200', 'Ventil V 200', NULL, 'S02', 60, 0, 'ks', 60, 21, DATEADD('DAY', 30, CURRENT_DATE)),
  ('OD24004', 1, 'F-300', 'Filtr F 300', NULL, 'S02', 200, 200, 'ks', 200, 21, DATE '2024-03-20'),
  ('OD24005', 1, 'VYR-100', 'Čerpadlo ČP 100', 'Odstředivé čerpadlo 1,5 kW', 'S02', 2, 0, 'ks', 12500, 21, DATE '2024-04-10'),
  ('OE24006', 1, 'VYR-100', 'Čerpadlo ČP 100', 'Odstředivé čerpadlo 1,5 kW', 'S02', 2, 1, 'ks', 300, 21, DATEADD('DAY', 60, CURRENT_DATE));

-- Unit prices in the order's currency; line totals in CZK (through kurz), as the app labels them.
CREATE VIEW obj_dosle_pol_v AS SELECT p.doklad, p.poradi, p.cmat, p.nazev, p.specifikace, p.sklad, p.mnozstvi, p.mnozstvi_vykryte, p.mj,
  p.cenamj_b, o.kod_meny, CAST(p.mnozstvi * p.cenamj_b * o.kurz AS NUMERIC(14,2)) AS cenacel_zakl_b,
  CAST(p.mnozstvi * p.cenamj_b * o.kurz * (100 + p.sazba_dph) / 100 AS NUMERIC(14,2)) AS cenacel_zakl_s, p.datum_dodani,
  o.kod_firmy, o.nazev_1r, o.objednav_externi, o.popis, o.zakazka
  FROM obj_dosle_pol p JOIN obj_dosle o ON o.doklad = p.doklad;

-- The received orders as the manager's lists, the firm's movements and the detail read them (also the codebook SOBJDT.KOD_FIRMY):
-- vykryti N nothing delivered, V every line delivered, C in part; datum_dodani the earliest line's; castka_mena in a foreign currency only.
CREATE VIEW SOBJDT AS SELECT o.doklad, o.kod_rady, o.datum, o.kod_firmy, o.nazev_1r, o.stat, o.objednav_externi, o.popis, o.status,
  CASE WHEN SUM(p.mnozstvi_vykryte) = 0 THEN 'N' WHEN MIN(p.mnozstvi_vykryte - p.mnozstvi) >= 0 THEN 'V' ELSE 'C' END AS vykryti,
  MIN(p.datum_dodani) AS datum_dodani, SUM(p.cenacel_zakl_b) AS suma_b, SUM(p.cenacel_zakl_s) AS suma_s,
  CASE WHEN o.kod_meny <> 'Kč' THEN CAST(SUM(p.mnozstvi * p.cenamj_b) AS NUMERIC(14,2)) END AS castka_mena,
  o.kod_meny, o.odpoved_status, o.odpoved_datum, o.odpoved_text, o.uvodni_text, o.zaver_text, o.poznamka
  FROM obj_dosle o LEFT JOIN obj_dosle_pol_v p ON p.doklad = o.doklad
  GROUP BY o.doklad, o.kod_rady, o.datum, o.kod_firmy, o.nazev_1r, o.stat, o.objednav_externi, o.popis, o.status, o.kod_meny,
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
  (1201, 'OBJ_DOSLE', 'OD24002', 'Objednávka zákazníka', 'Sken objednávky KZ-2024-12', TIMESTAMP '2024-01-22 11:00:00', 'txt',
   'objednavky/OD24002.txt', X'4f626a65646e61766b61204b5a2d323032342d31320a'),
  (1202, 'OBJ_VYDANE', 'OV240014', 'Nabídka dodavatele', 'Nabídka barev RAL', TIMESTAMP '2024-03-07 09:00:00', 'pdf',
   'objednavky/nabidka_OV240014.pdf', X'255044462d312e340a');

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
