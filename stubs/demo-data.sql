-- Demo rows for trying the app against the stand-in database (loaded after src/main/sql/schema.sql
-- by stubs/server/StubServers.java). Accounts (login with email + password):
--   end user      user@demo.example      / user123      account 1001 (Sami Ali)
--   end user      user2@demo.example     / user234      account 1002 (Huda Omar, to transfer credit to)
--   reseller      reseller@demo.example  / reseller123  account 2001 (Nour Trading)
--   hotspot user  hotspot@demo.example   / hotspot123   account 3001 (Khaled Salem)
-- The reseller's system1id, its partner id, is its email: the residential voucher screen filters
-- partnetid by it. stopuser is 1: the screens show their welcome line then.

INSERT INTO tbl_users (Id, username, password, emailaddress, firstname, fathersname, lastname, mobile, city, street, building,
    enduser, reseller, hotspotuser, stopuser, system1id, system2id, packagename, applanguage, androidid, createdate, lastlogin,
    active, notes, customername) VALUES
(N'1001', N'sami', N'user123', N'user@demo.example', N'Sami', N'Ahmed', N'Ali', N'0910000001', N'Tripoli', N'Omar Al Mukhtar St', N'12',
    1, 0, 0, 1, N'U1001', NULL, N'Monthly 20 GB', N'English', NULL, N'01/15/2025', NULL, 1, NULL, N'Sami Ali'),
(N'1002', N'huda', N'user234', N'user2@demo.example', N'Huda', N'Salem', N'Omar', N'0910000002', N'Tripoli', N'Ben Ashour St', N'4',
    1, 0, 0, 1, N'U1002', NULL, N'Open 10 GB', N'Arabic', NULL, N'02/03/2025', NULL, 1, NULL, N'Huda Omar'),
(N'2001', N'reseller', N'reseller123', N'reseller@demo.example', N'Nour Trading', NULL, NULL, N'0910000003', N'Tripoli', N'Omar Al Mukhtar St', N'30',
    0, 1, 0, 1, N'reseller@demo.example', NULL, NULL, N'English', NULL, N'12/01/2024', NULL, 1, NULL, N'Nour Trading'),
(N'3001', N'hotspot', N'hotspot123', N'hotspot@demo.example', N'Khaled', N'Ali', N'Salem', N'0910000004', N'Misrata', N'Tripoli St', N'7',
    0, 0, 1, 1, N'H3001', NULL, NULL, N'English', NULL, N'03/10/2025', NULL, 1, NULL, N'Khaled Salem');

INSERT INTO balances (Id, username, currency, balance, totalcredit, totaldebit, creditlimit) VALUES
(N'1001', N'sami', N'LYD', 150.00, 200.00, 50.00, 0.00),
(N'1002', N'huda', N'LYD', 20.00, 20.00, 0.00, 0.00),
(N'2001', N'reseller', N'LYD', 500.00, 800.00, 300.00, 1000.00),
(N'3001', N'hotspot', N'LYD', 50.00, 60.00, 10.00, 0.00);

INSERT INTO balance (Id, customeraccount, amount, ddate) VALUES
(1, N'1001', 150.00, N'03/01/2025'),
(2, N'2001', 500.00, N'03/01/2025'),
(3, N'3001', 50.00, N'03/01/2025');

-- Store: two categories, three products, free serials for products 1 and 2
INSERT INTO tbl_category (Id, Categoryname, Categorynamearabic, url, active) VALUES
(1, N'Mobile Recharge', N'شحن الهاتف', NULL, 1),
(2, N'Gaming Cards', N'بطاقات الألعاب', NULL, 1);

INSERT INTO tbl_products (Id, category, product_name, price, image_path, active) VALUES
(1, 1, N'Recharge Card 5 LYD', 5.00, NULL, 1),
(2, 1, N'Recharge Card 10 LYD', 10.00, NULL, 1),
(3, 2, N'Game Card 25 LYD', 25.00, NULL, 1);

INSERT INTO serialnumber (Id, itemid, batchno, xnumber, cardcode) VALUES
(1, N'1', N'B501', N'5501 2398 4410 7721', N'SN5-000101'),
(2, N'1', N'B501', N'5501 8834 1290 3356', N'SN5-000102'),
(3, N'1', N'B501', N'5501 6610 7742 9013', N'SN5-000103'),
(4, N'2', N'B1001', N'1001 4471 2209 8865', N'SN10-000201'),
(5, N'2', N'B1001', N'1001 9302 5518 4470', N'SN10-000202'),
(6, N'2', N'B1001', N'1001 3365 8821 0094', N'SN10-000203');

-- Hotspot cards
INSERT INTO hotspot (Id, profile, cardvalue, vusername, vpassword) VALUES
(1, N'1 Day 1 GB', 1.00, N'hs10001', N'483920'),
(2, N'1 Day 1 GB', 1.00, N'hs10002', N'719254'),
(3, N'1 Day 1 GB', 1.00, N'hs10003', N'265081'),
(4, N'1 Day 1 GB', 1.00, N'hs10004', N'930417'),
(5, N'1 Day 1 GB', 1.00, N'hs10005', N'558762');

-- Redeemable vouchers of the reseller (partnerid = account 2001), one already used
INSERT INTO tbl_voucher_category (Id, voucher_category, imageurl) VALUES
(1, N'Recharge 10 LYD', NULL),
(2, N'Recharge 50 LYD', NULL);

INSERT INTO vouchers (Id, vouchernumber, vouchervalue, partnerid, vouchercategoryid, customerid, used, dateused) VALUES
(1, N'7010-0001', 10.00, N'2001', 1, NULL, 0, NULL),
(2, N'7010-0002', 10.00, N'2001', 1, NULL, 0, NULL),
(3, N'7010-0003', 10.00, N'2001', 1, NULL, 0, NULL),
(4, N'7050-0001', 50.00, N'2001', 2, NULL, 0, NULL),
(5, N'7050-0002', 50.00, N'2001', 2, NULL, 0, NULL),
(6, N'7010-0000', 10.00, N'2001', 1, N'1001', 1, N'02/01/2025');

-- Residential vouchers: free ones of the reseller in categories 1 and 2, two on standby in
-- category 3, one of another partner and one sold
INSERT INTO tbl_resid_voucher_cat (Id, voucher_name, imageurl, cardvalue) VALUES
(1, N'Home Internet 30 Days', NULL, 30.00),
(2, N'Home Internet 90 Days', NULL, 80.00),
(3, N'Home Internet 7 Days', NULL, 10.00);

INSERT INTO tbl_resid_vouchers (id, system1id, status, customer_id, full_code, partnetid, cardtype, seriers, standby) VALUES
(1, N'RS300001', N'active', N'', N'3030-5521-8874-0001', N'reseller@demo.example', 1, N'S30', 0),
(2, N'RS300002', N'active', N'', N'3030-1187-4420-0002', N'reseller@demo.example', 1, N'S30', 0),
(3, N'RS300003', N'active', N'', N'3030-9043-2276-0003', N'reseller@demo.example', 1, N'S30', 0),
(4, N'RS300004', N'active', N'', N'3030-6612-7759-0004', N'reseller@demo.example', 1, N'S30', 0),
(5, N'RS900001', N'active', N'', N'9090-4418-2203-0001', N'reseller@demo.example', 2, N'S90', 0),
(6, N'RS900002', N'active', N'', N'9090-7735-6610-0002', N'reseller@demo.example', 2, N'S90', 0),
(7, N'RS900003', N'active', N'', N'9090-2291-8847-0003', N'reseller@demo.example', 2, N'S90', 0),
(8, N'RS070001', N'active', N'', N'0707-3310-5582-0001', N'reseller@demo.example', 3, N'S07', 1),
(9, N'RS070002', N'active', N'', N'0707-8826-1149-0002', N'reseller@demo.example', 3, N'S07', 1),
(10, N'RS300005', N'active', N'', N'3030-4470-1935-0005', N'other@demo.example', 1, N'S30', 0);

INSERT INTO tbl_resid_vouchers (id, system1id, status, customer_id, full_code, partnetid, cardtype, seriers, x1, x2, androidid,
    conflict, purchasedate, customername, system2id, standby) VALUES
(11, N'RS300000', N'active', N'1001', N'3030-2208-6631-0000', N'reseller@demo.example', 1, N'S30', 1, 1, N'5f2c9a1e7b3d4c60',
    0, N'02/20/2025', N'Sami Ali', N'2001', 0);

-- Packages in the three groups
INSERT INTO tbl_packages (Id, Package_cat, Package_name, Package_desc, image_url) VALUES
(1, N'OPEN VALID PACKAGE', N'Open 10 GB', N'10 GB valid until used up - 25 LYD', NULL),
(2, N'OPEN VALID PACKAGE', N'Open 30 GB', N'30 GB valid until used up - 60 LYD', NULL),
(3, N'INFINITY PACKAGE', N'Infinity 4 Mbps', N'Unlimited data at 4 Mbps - 90 LYD a month', NULL),
(4, N'INFINITY PACKAGE', N'Infinity 8 Mbps', N'Unlimited data at 8 Mbps - 150 LYD a month', NULL),
(5, N'MONTHLY PACKAGE', N'Monthly 20 GB', N'20 GB for 30 days - 35 LYD', NULL),
(6, N'MONTHLY PACKAGE', N'Monthly 50 GB', N'50 GB for 30 days - 70 LYD', NULL);

-- Certified outlets: cafes and agents
INSERT INTO tbl_distributors (Id, distributors, distributors_type, distributors_address, distributors_tel, distributors_cor, active) VALUES
(1, N'Al Waha Cafe', N'المقهى', N'Gargaresh Road, Tripoli', N'0912345601', N'32.8587,13.1318', 1),
(2, N'Corner Cafe', N'المقهى', N'Ben Ashour St, Tripoli', N'0912345602', N'32.8794,13.2035', 1),
(3, N'Nour Trading', N'وكيل', N'Omar Al Mukhtar St, Tripoli', N'0912345603', N'32.8969,13.1806', 1),
(4, N'East Agent', N'وكيل', N'Gamal Abdel Nasser St, Benghazi', N'0923456701', N'32.1167,20.0667', 1);

-- Videos and channels, played from the HTTP stand-in; account 1001 already bought video 1
INSERT INTO tbl_vod (Id, videoname, videoimage, vedrolocation, price) VALUES
(1, N'Demo Movie One', NULL, N'http://localhost:8089/video.mp4', 2.00),
(2, N'Demo Movie Two', NULL, N'http://localhost:8089/video.mp4', 3.50);

INSERT INTO tbl_channels (Id, videoname, videoimage, vedrolocation, price) VALUES
(1, N'News Channel', NULL, N'http://localhost:8089/video.mp4', 0.00),
(2, N'Sports Channel', NULL, N'http://localhost:8089/video.mp4', 1.00);

INSERT INTO tbl_vod_purchase (customerid, videoid, price) VALUES
(N'1001', 1, 2.00);
