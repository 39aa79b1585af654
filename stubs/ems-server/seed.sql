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

-- ==== CRM: příležitosti (kategorie, položky, deník, náklady, výnosy, faktury), realizace prodejů (prodejky); číselníky FFIRMY.stat, SPOLOZKY.skupina, CTYPDPRIL.kod_urceni

-- Companies and items as the codebooks of /EMS/list/obecny read them (FFIRMY.stat, SPOLOZKY.skupina).
CREATE TABLE ffirmy (kod_firmy VARCHAR(20) PRIMARY KEY, nazev_1r VARCHAR(100), ulice VARCHAR(100), mesto VARCHAR(60), stat VARCHAR(3), vyrazena CHAR(1) DEFAULT 'N');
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
